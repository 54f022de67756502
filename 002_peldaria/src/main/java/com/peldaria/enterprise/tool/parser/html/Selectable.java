package com.peldaria.enterprise.tool.parser.html;

/**
 * This interface provides methods for HTMLForm Elements which can be selected or unselected.
**/

public interface Selectable {

    /**
     * 
     * @return true if the element is currently selected else false
    **/
    public boolean isSelected();

    /**
     * 
     * @param select true selects the element and false unselects the element
    **/
    public void select(boolean select);

    /**
     * returns true if this element allows you to select multiple items i.e. like a 'select' element
     select('multi')>
     <option>choice 1</option>
     <option>choice 2</option>
     </select>
     or a checkbox allows which allows you to select more than one value within a group of checkboxes
     with the same name</br> <input type='checkbox' name='group_choices' value='Choice 1'>
     <input type='checkbox' name='group_choice' value='Choice 2'>
     <input type='checkbox' name='group_choice' value='Choice 3'>
    **/
    public boolean supportsMultiple();

    /**
     * Used to indicate whether this element supports multiple selection like a regular 'select'
     * element or a checkbox which can be grouped with other checkbox elements
     */
    public void setMultiple(boolean multiple);
    
}
