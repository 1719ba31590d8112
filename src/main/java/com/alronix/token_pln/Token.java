/*
 * Parses one semicolon-separated record into typed fields and a list of title/value Items for
 * display, with the static title array supplying the labels. Records with exactly 8 fields leave
 * nonTunai true, and longer records also carry six amounts and set it false. The static title and
 * token_type must be set before any Token is built, because the constructor reads them. bDebug
 * masks meter and token text through setRemark, and the getters format the stored numbers on each
 * call.
 */
package com.alronix.token_pln;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Token {
	private boolean nonTunai = true;
	private String noMeter = "";
	private String token = "";
	private double kWh = 0.0;
    private String typeTarif = "";
	private String daya = "";
	private String tanggal = "";
	private String jam="";
	private String namaBank="";
	private double rpToken=0.0;
	private double rpPTL=0.0;
	private double rpPPJ=0.0;
	private double rpPPN=0.0;
	private double rpMaterai=0.0;
	private double rpAngsuran=0.0;
	
    public List<Item> items = new ArrayList<Item>();
    public static String[] title;
    public static boolean bDebug = false;
    public static String token_type;
    
	public class Item {
		public String title = "";
		public String value = "";
	}
	public Token (String data) {
        // The limit -1 keeps trailing empty fields, so a blank final amount still counts. A record
        // needs 8 fields, or 14 or more; 1 to 7 or 9 to 13 fields throw
        // ArrayIndexOutOfBoundsException.
        String[] row = data.split(";", -1);
        // An empty string, or a first field that is empty, skips all parsing, so the fields keep
        // their defaults and items stays empty.
        if (row.length > 0 && !row[0].equalsIgnoreCase("")) {
        	// The item count follows the record shape, so title needs at least 8 entries, or 14
        	// for the longer records.
        	int maxItem = 8;
        	this.noMeter = setRemark(row[0].trim());
        	this.token = row[1].trim();
            this.kWh = parseToDouble(row[2]);
            this.typeTarif = row[3].trim();
            this.daya = row[4].trim();
            this.tanggal = row[5].trim();
            this.jam = row[6].trim();
            this.namaBank = row[7].trim();            
            if (row.length > 8) {
        		maxItem = 14;
        		this.nonTunai = false;
        		this.rpToken=parseToDouble(row[8]);
        		this.rpPTL=parseToDouble(row[9]);
        		this.rpPPJ=parseToDouble(row[10]);
        		this.rpPPN=parseToDouble(row[11]);
        		this.rpMaterai=parseToDouble(row[12]);
        		this.rpAngsuran=parseToDouble(row[13]);
            }
            // Only the indices listed in the switch below add an Item, so the item list is shorter
            // than maxItem.
            for (int i=0; i<maxItem; i++) {
                Item item = new Item();
                item.title = title[i];  
            	switch (i) {
            	case 0: //No Meter
            	case 1: //Token
        			// These are masked from the untrimmed field, while noMeter above was trimmed
        			// before masking.
        			item.value = setRemark(row[i]);
        			items.add(item);
        			break;
            	case 2: //kWh
        			// With a locale that uses comma grouping, the field "1,234.5" parses to 1234.5
        			// and shows as "1,234.50".
        			item.value = numberFormat(parseToDouble(row[i]),"");
        			items.add(item);
        			break;
    			case 4: //Type Tarif/Daya
        			// Index 3 adds no Item of its own and is merged here, so "R1" and "900" become
        			// one row "R1/900" under a combined title.
        			item.title = title[i - 1] + "/" + title[i];
        			item.value 
        				= row[(i - 1)].trim() + "/" + row[i];
        			items.add(item);
            		break;
    			case 7: //Nama Bank                      			
                	// Only 8-field records swap the bank label for the shared token_type string.
                	if (nonTunai) 
                		item.title = token_type;
                    
        			item.value = row[i];
        			items.add(item);
        			break;
    			case 9: //PTL
    			case 10: //PPJ
    			case 12: //Materai
        			// These amounts get the "Rp " prefix and no decimals, so 2500 shows as "Rp
        			// 2,500".
        			item.value = numberFormat(parseToDouble(row[i]));
        			items.add(item);
            		break;
        		// Date and time are still stored and shown through toString, and the amounts for
        		// these indices remain reachable through the getters.
        		case 3: //Type Tarif
        		case 5: //Tanggal
        		case 6: //Jam
        		case 8: //Rp Token
        		case 11: //PPN
        		case 13: //Angsuran
        			break;
            	default:
        			item.value = row[i];
        			items.add(item);
            	}
	        }
        }
	}
	@Override
    public String toString() {
		String text = "";
        // The date label is title[5], so title must already be set when this is called.
        if (nonTunai) {
        	text = title[5] + ": " + getTanggal() + " " + getJam() + " kWh Non Tunai";
        } else {
        	text = title[5] + ": " + getTanggal() + " " + getJam() + " " + getRpToken();
        }
        return text;
	}
	
	/**
	 * Commas are dropped as grouping marks, so "1,500" gives 1500.0. Blank input gives 0.0, and
	 * other non-numeric text makes Double.parseDouble throw NumberFormatException.
	 */
	private double parseToDouble(String input) {
		double result = 0.0;
		input = input.replace(",", "");
		if (!input.trim().equalsIgnoreCase("")) {
			result = Double.parseDouble(input);
		}
		return result;
	}

    /**
     * An empty prefix gives two fixed decimals, and any other prefix gives a whole-number format
     * that starts with the prefix text.
     */
    private String numberFormat(double input, String prefix) {
        NumberFormat formatter;
        if (prefix.equalsIgnoreCase(""))
        	formatter = new DecimalFormat("#,###,##0.00");
        else
        	formatter = new DecimalFormat(prefix + "#,###,##0");
        return formatter.format(input);
    }

    private String numberFormat(double input) {
        return numberFormat(input, "Rp ");
    }

	public boolean isNonTunai() { return this.nonTunai; }

	public String getNoMeter() {
		return this.noMeter;
	}

	public String getToken() {
		return this.token;
	}

	public String getkWh() {
		return numberFormat(this.kWh, "");
	}

	public String getTypeTarif() {
		return this.typeTarif;
	}

	public String getDaya() {
		return this.daya;
	}

	public String getTanggal() {
		return this.tanggal;
	}

	public String getJam() {
		return this.jam;
	}

	public String getNamaBank() {
		return this.namaBank;
	}

	public String getRpToken() {
		return numberFormat(this.rpToken);
	}

	public String getRpPTL() {
		return numberFormat(this.rpPTL);
	}

	public String getRpPPJ() {
		return numberFormat(this.rpPPJ);
	}

	public String getRpPPN() {
		return numberFormat(this.rpPPN);
	}

	public String getRpMaterai() {
		return numberFormat(this.rpMaterai);
	}

	public String getRpAngsuran() {
		return numberFormat(this.rpAngsuran);
	}

    /**
     * In debug mode the last five characters are replaced by four X's, so "12345678901" becomes
     * "123456XXXX". The input then needs at least five characters.
     */
    public static String setRemark(String remark) {
        String result = remark;
        if (bDebug) {
            result = result.substring(0, remark.length() - 5) + "XXXX";
        }
        return result;
    }
}
