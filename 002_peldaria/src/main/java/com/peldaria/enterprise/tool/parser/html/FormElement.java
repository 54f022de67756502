package com.peldaria.enterprise.tool.parser.html;

/**
 * Common contract for parsed form controls. FormElementWrapper keeps the shared fields, and
 * ElementParser fills name, id, label and value from the raw tag text.
 */
public
interface
FormElement
{
   /**
    * Returns the parent <code>HTMLForm</code> that contains this
    * <code>FormElement</code>.
    */
   public HTMLForm
   getParentForm();

   /**
    * Sets the parent <code>HTMLForm</code> of the <code>FormElement</code>.
    */
   public void
   setParentForm(HTMLForm parent);

   /**
    * Get the name of the <code>FormElement</code>.
    */
   public String
   getName();

   /**
    * Makes the <code>FormElement</code> XHTML conformant. This means
    * that elements that have no closing tag or no body will have a closing tag
    * appended to them.
    */
   public void
   isXhtml(boolean xhtml);

   /**
    * Set the name of the <code>FormElement</code>.
    */
   public void
   setName(String name);

   /**
    * Get the ID of the <code>FormElement</code>.
    */
   public String
   getId();

   /**
    * Set the ID of the <code>FormElement</code>.
    */
   public void
   setId(String id);

   /**
    * Get the label of the <code>FormElement</code>.
    */
   public String
   getLabel();

   /**
    * Set the label of the <code>FormElement</code>.
    */
   public void
   setLabel(String label);

   /**
    * Returns the String representation of the type of
    * the element. This should return some string representation of the
    * element's HTML type, for instance, if it is representing an HTML
    * <code>select</code> tag, "select" should be returned.
    */
   public String
   getType();

   /**
    * Returns the value of the <code>FormElement</code> as a String.
    */
   public String
   getValueAsString();

   /**
    * Sets the String value of the <code>FormElement</code>.
    */
   public void
   setValueAsString(String value);
}
