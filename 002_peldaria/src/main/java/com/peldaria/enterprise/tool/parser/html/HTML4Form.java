/*
 * Holds the attributes and child elements of an HTML 4 form and writes them back as markup. The
 * setters check action and method. addElement keeps elements in insertion order. toString emits
 * the form tag, each element's own toString on its own line, and the closing tag.
 */
package com.peldaria.enterprise.tool.parser.html;

import java.util.ArrayList;
import java.util.List;

public
class
HTML4Form
implements HTMLForm
{
   String action;
   String method;
   String encoding;
   String accept;
   String name;
   /**
    * Created by the first addElement call, so getElements returns null until then.
    */
   List elements;

   public void
   setAction(String action)
   {
      // An empty action is rejected like null, both with NullPointerException, as the HTMLForm
      // contract states.
      if (action == null || action.length() == 0)
         throw new NullPointerException("URI cannot be null");

      this.action = action;
   }

   public String
   getAction()
   {
      return this.action;
   }

   public String
   getMethod()
   {
      return this.method;
   }

   public void
   setMethod(String method)
       throws IllegalArgumentException
   {
      // Case is ignored in the check, but the string is stored as given, so post stays lowercase
      // in toString. A null method throws from equalsIgnoreCase.
      if (method.equalsIgnoreCase(POST) || method.equalsIgnoreCase(GET))
         this.method = method;
      else
         throw new IllegalArgumentException("Method must be one of 'GET' or 'POST'");
   }

   public String
   getEncoding()
   {
      return this.encoding;
   }

   public void
   setEncoding(String encoding)
   {
      this.encoding = encoding;
   }

   public String
   getAccept()
   {
      return this.accept;
   }

   public void
   setAccept(String accept)
   {
      this.accept = accept;
   }

   public String
   getName()
   {
      return this.name;
   }

   public void
   setName(String name)
   {
      this.name = name;
   }

   /** Adds an <code>FormElement</code> to the
     * node of the <code>HTMLForm</code>
     * <p>
     * @param  element The <code>FormElement</code> to be added.
     */
   public void
   addElement(FormElement element)
   {
      if (this.elements == null) {
         this.elements = new ArrayList();
      }

      this.elements.add(element);
   }

   /**
    * Returns a <code>List</code> of <code>FormElement</code>s
    * contained by the <code>HTMLForm</code>
    */
   public List
   getElements()
   {
      return this.elements;
   }

   /**
    * Returns an ASCII String represenation of the <code>HTMLForm</code>.
    * This does not need to match the original form in whitespace or attribute
    * values.
    */
   public String
   toString()
   {
      StringBuffer form = new StringBuffer("<form ");

      // action is written even when never set, which produces action="null".
      form.append("action=\"").append(this.action).append("\" ");

      // A missing or empty method is written as GET.
      if (this.method == null || this.method.length() == 0)
         form.append("method=\"GET\" ");
      else
         form.append("method=\"").append(this.method).append("\" ");

      // enctype appears only when an encoding is set; accept and name are never written here.
      if (this.encoding != null && this.encoding.length() != 0)
         form.append("enctype=\"").append(this.encoding).append("\" ");

      form.append(">\n");

      if (this.elements != null) {
         for (int i = 0; i < this.elements.size(); i++)
         {
            FormElement element = (FormElement)this.elements.get(i);

            // Null entries in the list are skipped rather than printed.
            if (element != null)
               form.append(element.toString()).append("\n");
         }
      }

      form.append("</form>");

      return form.toString();
   }

}
