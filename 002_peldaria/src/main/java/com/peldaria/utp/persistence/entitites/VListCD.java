/*
 * Maps each row of the vListCD table to a small bean keyed by defType, carrying a required anchor
 * int and an optional defLabel string. The provider fills the fields directly. The four named
 * queries return all rows or the rows equal to one field.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "vListCD")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "VListCD.findAll", query = "SELECT v FROM VListCD v"),
    @NamedQuery(name = "VListCD.findByAnchor", query = "SELECT v FROM VListCD v WHERE v.anchor = :anchor"),
    @NamedQuery(name = "VListCD.findByDefType", query = "SELECT v FROM VListCD v WHERE v.defType = :defType"),
    @NamedQuery(name = "VListCD.findByDefLabel", query = "SELECT v FROM VListCD v WHERE v.defLabel = :defLabel")})
public class VListCD implements Serializable {

    private static final long serialVersionUID = 1L;
    @Basic(optional = false)
    @Column(name = "Anchor")
    private int anchor;
    @Id
    @Basic(optional = false)
    @Column(name = "defType")
    private int defType;
    // No optional = false, so defLabel may be null. findByDefLabel with a null parameter matches
    // no rows.
    @Column(name = "defLabel")
    private String defLabel;

    public VListCD() {
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public int getDefType() {
        return defType;
    }

    public void setDefType(int defType) {
        this.defType = defType;
    }

    public String getDefLabel() {
        return defLabel;
    }

    public void setDefLabel(String defLabel) {
        this.defLabel = defLabel;
    }

}
