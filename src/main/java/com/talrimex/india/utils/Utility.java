package com.talrimex.india.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

	/*
	 *  For changing the recharge amount on various sections of the application
	 */
	public static String changeRechargeAmount(String currentText,String finalText)
	{
		// Replaces everything from the first run of digits to the end of the line with finalText.
		// For example, "Recharge 50 now" with "100" gives "Recharge 100". Text without digits is
		// returned unchanged. A $ or \ in finalText is read as a replacement reference.
		String changedTitle = currentText.replaceFirst("(\\d+).*", finalText);
		return changedTitle;
	}

	/*
  	 * Checks whether the Card holder name 
  	 * contains name with only alphabets 
  	 */
  	public static boolean isCardHolderNameValid(String cardHolderName)
  	{
  		boolean check;
  		// Allows only alphabets 
  		Pattern ps = Pattern.compile("^[a-zA-Z ]+$");
        Matcher ms = ps.matcher(cardHolderName);
        // matches() must cover the whole string, so digits, dots and hyphens are rejected. The
        // empty string also fails because of the +. Only ASCII letters and spaces pass.
        check = ms.matches();
        return check;
  	}
  	
  	/*
  	 * Identifies the card type from the entered card number
  	 * and returns it as strCardName
  	 */
  	public static String GetCardName(String EnteredNumber)
  	{
  		String strCardName;
  		
  		// Prefixes are tested in order and the first match wins. Input starting with 4 needs at
  		// least four characters. Other input may need up to four digits, and non-digits there
  		// throw NumberFormatException from parseInt.
  		if (EnteredNumber.substring(0, 1).equalsIgnoreCase("4")) // if first character of card number is 4
          {
              String fourChar = EnteredNumber.substring(0, 4);
              if (fourChar.equalsIgnoreCase("4026") || fourChar.equalsIgnoreCase("4508") || fourChar.equalsIgnoreCase("4844") || fourChar.equalsIgnoreCase("4913") || fourChar.equalsIgnoreCase("4917")) //then strName is "Visa Electron"
              {
            	  strCardName = "Visa Electron";
              }
              else if (EnteredNumber.length() == 7) // if card number length is 7 then
              {
                  if (EnteredNumber.substring(0, 6).equalsIgnoreCase("417500")) // check if the first six characters are "417500" then strName is "VisaElectron" else "Visa"
                  {
                	  strCardName = "Visa Electron";
                  }
                  else
                  {
                	  strCardName = "Visa";
                  }
              }
              else // else "Visa" card
              {
            	  strCardName = "Visa";
              }
          }
          else if (EnteredNumber.substring(0, 2).equalsIgnoreCase("51") || EnteredNumber.substring(0, 2).equalsIgnoreCase("52") || EnteredNumber.substring(0, 2).equalsIgnoreCase("53") || EnteredNumber.substring(0, 2).equalsIgnoreCase("54") || EnteredNumber.substring(0, 2).equalsIgnoreCase("55"))
          {
        	  strCardName = "MasterCard";
          }
          else if (EnteredNumber.substring(0, 4).equalsIgnoreCase("5018") || EnteredNumber.substring(0, 4).equalsIgnoreCase("5020") || EnteredNumber.substring(0, 4).equalsIgnoreCase("5038") || EnteredNumber.substring(0, 4).equalsIgnoreCase("5893") || EnteredNumber.substring(0, 4).equalsIgnoreCase("6304") || EnteredNumber.substring(0, 4).equalsIgnoreCase("6759") || EnteredNumber.substring(0, 4).equalsIgnoreCase("6761") || EnteredNumber.substring(0, 4).equalsIgnoreCase("6762") || EnteredNumber.substring(0, 4).equalsIgnoreCase("6763"))
          {
        	  strCardName = "Maestro";
          }
          else if (Integer.parseInt(EnteredNumber.substring(0, 4)) >= 3528 && Integer.parseInt(EnteredNumber.substring(0, 4)) <= 3589)
          {
        	  strCardName = "JCB";
          }
          else if (EnteredNumber.substring(0, 2).equalsIgnoreCase("34") || EnteredNumber.substring(0, 2).equalsIgnoreCase("37"))
          {
        	  strCardName = "American Express";
          }
          else if (Integer.parseInt(EnteredNumber.substring(0, 3)) >= 300 && Integer.parseInt(EnteredNumber.substring(0, 3)) <= 305)
          {
        	  strCardName = "Diners Club - Carte Blanche";
          }
          else if (EnteredNumber.substring(0, 2).equalsIgnoreCase("36"))
          {
        	  strCardName = "Diners Club - International";
          }
          else if (EnteredNumber.substring(0, 2).equalsIgnoreCase("54"))
          {
        	  strCardName = "Diners Club - USA & Canada";
          }
          else
          {
        	  // Returned for any prefix not matched above.
        	  strCardName = "InvalidCards";
          }
  		return strCardName;
  	}
  	
  	/**
  	 * Always writes telenor_api_responses/homepageapi.txt under homePagePath and replaces earlier
  	 * content. A null or whitespace-only response leaves any existing file untouched. Bytes use
  	 * the platform default charset, and write errors are swallowed.
  	 */
  	public static void writeFileOnDisk(File homePagePath ,String fileName,String responseString ){
		// Ignore if response is a blank string
		if (responseString != null && responseString.trim().length() != 0) {
			// Create a File based on the "homePagePath"
			File file = new File(homePagePath, "telenor_api_responses/homepageapi.txt");
			// Does our File exist yet?
			if (!file.exists()) {
				// No - create the parent directory
				file.getParentFile().mkdirs();
			}
			FileOutputStream outputStream = null;
			try {
				// Open the File for the FileStreamObject for writing
				outputStream = new FileOutputStream(file);
				// Write a String of bytes to the File
				outputStream.write(responseString.getBytes());
				// Close the File!!!
				outputStream.close();
			} catch (Exception e) {
				// Close the File!!!
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception ex) {
						// Ignore
					}
				}
			} finally {
				// Close the File!!!
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception ex) {
						// Ignore
					}
				}
			}
		}
		
	}
  	
}
