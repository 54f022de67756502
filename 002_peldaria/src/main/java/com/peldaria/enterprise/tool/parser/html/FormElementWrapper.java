package com.peldaria.enterprise.tool.parser.html;

/**
 * Fields are package-private, so subclasses in this package read and assign them directly, e.g.
 * ButtonElement sets value.
 */
public abstract class FormElementWrapper implements FormElement {
   HTMLForm parent;
   String label;
   String id;
   String value;
   String name;
   boolean xhtml;

   /**
    * Returns the String representation of the type of
    * the element. This should return some string representation of the
    * element's HTML type, for instance, if it is representing an HTML
    * <code>select</code> tag, "select" should be returned.
    */
   public abstract String getType();

   /**
    * Returns the value of the <code>FormElement</code> as a String.
    */
   public abstract String getValueAsString();

   /**
    * Sets the String value of the <code>FormElement</code>.
    */
   public abstract void setValueAsString(String value);

   /**
    * Get the ID of the <code>FormElement</code>.
    */
   public String getId()
   {
      return this.id;
   }

   /**
    * Get the label of the <code>FormElement</code>.
    */
   public String getLabel()
   {
      return this.label;
   }

   /**
    * Get the name of the <code>FormElement</code>.
    */
   public String getName()
   {
      return this.name;
   }

   /**
    * Returns the parent <code>HTMLForm</code> that contains this
    * <code>FormElement</code>.
    */
   public com.peldaria.enterprise.tool.parser.html.HTMLForm getParentForm()
   {
      return this.parent;
   }

   /**
    * Makes the <code>FormElement</code> XHTML conformant. This means
    * that elements that have no closing tag or no body will have a closing tag
    * appended to them.
    */
   public void isXhtml(boolean xhtml)
   {
      this.xhtml = xhtml;
   }

   /**
    * Set the ID of the <code>FormElement</code>.
    */
   public void setId(String id)
   {
      this.id = id;
   }

   /**
    * Set the label of the <code>FormElement</code>.
    */
   public void setLabel(String label)
   {
      this.label = label;
   }

   /**
    * Set the name of the <code>FormElement</code>.
    */
   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Sets the parent <code>HTMLForm</code> of the <code>FormElement</code>.
    */
   public void setParentForm(HTMLForm parent)
   {
      this.parent = parent;
   }

   /**
    * Squash together the common input fields into one method
    */
   String inputString(String input_type)
   {
      return inputString(input_type, false);
   }

   /**
    * Squash together the common input fields into one method, with support for
    * checked boxes.
    */
   String inputString(String input_type, boolean checked)
   {
      // Produces e.g. <input type="checkbox" name="a" value="1" checked>. A null label, id or name
      // is left out. A null value is written as value="".
      StringBuffer element = new StringBuffer("<input type=\"").append(input_type).append("\" ");

      if (label != null) {
         element.append("label=\"").append(label).append("\" ");
      }

      if (id != null) {
         element.append("id=\"").append(id).append("\" ");
      }

      if (name != null) {
         element.append("name=\"").append(name).append("\" ");
      }

      if (value != null) {
         // No trailing space is added after value. The checked flag brings its own leading space,
         // and '>' follows directly.
         element.append("value=\"").append(value).append("\"");
      }
      else {
         element.append("value=\"\"");
      }

      if (checked) {
         // In XHTML this would be checked="checked"
         element.append(" checked");
      }

      element.append(">");
      return element.toString();
   }
}
