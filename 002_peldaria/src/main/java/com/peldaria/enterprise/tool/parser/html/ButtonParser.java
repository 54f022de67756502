/*
 * Finds submit or cancel input tags in raw form HTML, choosing which by the code given at
 * construction. Each match becomes a ButtonElement with the same code, and setShared fills in its
 * label, id, name and value from the tag text.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.regex.Pattern;

class
ButtonParser
extends ElementParser
{
   // submit: <input (.*?)type=(\"?)submit(.*?)>
   private static final Pattern submit_pattern =
       Pattern.compile(
           "<input (.*?)type=(\\\"?)submit(.*?)>", Pattern.CASE_INSENSITIVE);

   // cancel: <input (.*?)type=(\"?)cancel(.*?)>
   private static final Pattern cancel_pattern =
       Pattern.compile(
           "<input (.*?)type=(\\\"?)cancel(.*?)>", Pattern.CASE_INSENSITIVE);

   public static final int SUBMIT = 0;
   public static final int CANCEL = 1;

   private int type = SUBMIT;

   public ButtonParser(int type)
   {
      // Other codes leave type at SUBMIT. type is private and set nowhere else, so selfGetPattern
      // always reaches one of its two cases.
      if (type == SUBMIT || type == CANCEL)
         this.type = type;
   }

   protected FormElement selfGetElement(String rawelement)
   {
      ButtonElement element = new ButtonElement();

      element.setType(type);

      setShared(element, rawelement);

      return element;
   }

   protected Pattern selfGetPattern()
   {
      // Both patterns accept type=submit with or without a quote and ignore case, so TYPE="Cancel"
      // also matches.
      switch (type)
      {
         case SUBMIT:
            return submit_pattern;

         case CANCEL:
            return cancel_pattern;
      }

      return null;
   }
}
