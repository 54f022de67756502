/*
 * Base for parsers that pull one kind of form element out of raw HTML. getElements scans the form
 * with the subclass pattern and passes each matched tag to selfGetElement. In the parsers shown,
 * selfGetElement builds the element and calls setShared to copy label, id, name and value out of
 * the tag text.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract
class
ElementParser
{
   protected static final FormElement[] ELEMENT_ARRAY = new FormElement[1];

   /**
    * Each pattern runs lazily from the attribute name to the first double quote or > after an
    * optional opening quote. For name="q" the match is name="q", and for name=q> it is name=q>.
    */
   private static final Pattern labelpat =
      Pattern.compile("label=(\\\"?).*?([>\"])", Pattern.CASE_INSENSITIVE);
   private static final Pattern idpat =
      Pattern.compile("id=(\\\"?).*?([>\"])", Pattern.CASE_INSENSITIVE);
   private static final Pattern namepat =
      Pattern.compile("name=(\\\"?).*?([>\"])", Pattern.CASE_INSENSITIVE);
   private static final Pattern valuepat =
      Pattern.compile("value=(\\\"?).*?([>\"])", Pattern.CASE_INSENSITIVE);

   /**
    * Matches are taken left to right, and null results from selfGetElement are skipped. When
    * nothing is found the result is null rather than an empty array.
    */
   public FormElement[]
   getElements(String rawform)
   {
      List elements = new ArrayList();

      Matcher elemmatcher = selfGetPattern().matcher(rawform);

      while (elemmatcher.find())
      {
         FormElement current = selfGetElement(elemmatcher.group());

         if (current != null)
           elements.add(current);
      }

      if (elements.size() == 0)
         return null;

      return (FormElement[])elements.toArray(new FormElement[elements.size()]);
   }

   protected abstract FormElement selfGetElement(String rawelement);

   protected abstract Pattern selfGetPattern();

   /**
    * Only the first match of each attribute is used, and attributes missing from the tag leave the
    * element's field untouched. Returns the same element it was given.
    */
   protected FormElement setShared(FormElement element, String rawstring)
   {
      String label, id, name, value;
      label = id = name = value = null;

      Matcher labelmatcher = labelpat.matcher(rawstring);

      if (labelmatcher.find())
      {
         label = labelmatcher.group();
         // Stripping the prefix leaves the quote or > attached: label="Go" becomes "Go" and
         // label=Go> becomes Go>, both handed to HTMLParser.cleanQuotes.
         label = label.substring("label=".length());
         element.setLabel(HTMLParser.cleanQuotes(label));
         label = null;
      }

      Matcher idmatcher = idpat.matcher(rawstring);

      if (idmatcher.find())
      {
         id = idmatcher.group();
         id = id.substring("id=".length());
         element.setId(HTMLParser.cleanQuotes(id));
         id = null;
      }

      Matcher namematcher = namepat.matcher(rawstring);
      if (namematcher.find())
      {
         name = namematcher.group();
         name = name.substring("name=".length());
         element.setName(HTMLParser.cleanQuotes(name));
         name = null;
      }

      Matcher valuematcher = valuepat.matcher(rawstring);
      if (valuematcher.find())
      {
         value = valuematcher.group();
         value = value.substring("value=".length());
         element.setValueAsString(HTMLParser.cleanQuotes(value));
         value = null;
      }

      return element;
   }
}
