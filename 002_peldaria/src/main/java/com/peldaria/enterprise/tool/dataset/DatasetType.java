package com.peldaria.enterprise.tool.dataset;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base interface for Dataset types.
 */
public interface DatasetType {

    /**
     * @param title the title
     */
    void setTitle(String title);

    /**
     * @return the title
     */
    String getTitle();

    /**
     * @param panel the panel
     * @param frame the frame
     */
    void setGUI(JPanel panel, JFrame frame);
}
