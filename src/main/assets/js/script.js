/*
 * Injected by MainActivity into the utility's prepaid info page. runSetDataPrepaid(id, mode) fills
 * the page's form ('id' for an ID pelanggan, 'no' for a meter number), starts its search, waits for
 * the result and calls back through the Android bridge: setData(text), invalidData() or timeout().
 * The text is the details "idPel;noMeter;nama;tarif;daya", the purchases with amounts, those
 * without, and the count of those with amounts, joined with "><"; each field as the page shows it.
 */
function runSetDataPrepaid(id, mode) {
    document.getElementById('mode-' + mode).checked = true;
    document.getElementById('nomor').value = id;
    document.getElementById('btn-cari').click();
    waitForResult(40);
}

function fields(element) {
    var values = [];
    var cells = element.getElementsByTagName('td');
    for (var i = 0; i < cells.length; i++) {
        values.push(cells[i].textContent.trim());
    }
    return values.join(';');
}

function purchases(tableId) {
    var lines = [];
    var rows = document.getElementById(tableId).getElementsByTagName('tr');
    for (var i = 0; i < rows.length; i++) {
        if (rows[i].getElementsByTagName('td').length > 0) {
            lines.push(fields(rows[i]));
        }
    }
    return lines;
}

function waitForResult(triesLeft) {
    var info = document.getElementById('info');
    if (info) {
        var withAmounts = purchases('tunai');
        var lines = [fields(info)].concat(withAmounts, purchases('nontunai'), [withAmounts.length]);
        Android.setData(lines.join('><'));
    } else if (document.getElementById('pesan')) {
        Android.invalidData();
    } else if (triesLeft > 0) {
        setTimeout(function () { waitForResult(triesLeft - 1); }, 250);
    } else {
        Android.timeout();
    }
}
