/*
 * Maps each row of the vElementCD table to a bean keyed by summaryElement. It holds two required
 * ints, anchor and attributeName, plus an optional originLocation string and an optional
 * originSummaryElement number. The provider fills the fields directly, and each findBy query
 * matches one field by equality.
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
@Table(name = "vElementCD")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "VElementCD.findAll", query = "SELECT v FROM VElementCD v"),
    @NamedQuery(name = "VElementCD.findByAnchor", query = "SELECT v FROM VElementCD v WHERE v.anchor = :anchor"),
    @NamedQuery(name = "VElementCD.findByAttributeName", query = "SELECT v FROM VElementCD v WHERE v.attributeName = :attributeName"),
    @NamedQuery(name = "VElementCD.findByOriginLocation", query = "SELECT v FROM VElementCD v WHERE v.originLocation = :originLocation"),
    @NamedQuery(name = "VElementCD.findByOriginSummaryElement", query = "SELECT v FROM VElementCD v WHERE v.originSummaryElement = :originSummaryElement"),
    @NamedQuery(name = "VElementCD.findBySummaryElement", query = "SELECT v FROM VElementCD v WHERE v.summaryElement = :summaryElement")})
public class VElementCD implements Serializable {

    private static final long serialVersionUID = 1L;
    @Basic(optional = false)
    @Column(name = "Anchor")
    private int anchor;
    @Basic(optional = false)
    @Column(name = "AttributeName")
    private int attributeName;
    @Column(name = "OriginLocation")
    private String originLocation;
    // Integer rather than int, so a NULL column loads as null, and unboxing it into an int throws
    // NullPointerException. findByOriginSummaryElement with a null parameter matches no rows,
    // since = NULL is never true in SQL.
    @Column(name = "OriginSummaryElement")
    private Integer originSummaryElement;
    // summaryElement is the sole identity used by find and the persistence context.
    @Id
    @Basic(optional = false)
    @Column(name = "SummaryElement")
    private int summaryElement;

    public VElementCD() {
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public int getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(int attributeName) {
        this.attributeName = attributeName;
    }

    public String getOriginLocation() {
        return originLocation;
    }

    public void setOriginLocation(String originLocation) {
        this.originLocation = originLocation;
    }

    public Integer getOriginSummaryElement() {
        return originSummaryElement;
    }

    public void setOriginSummaryElement(Integer originSummaryElement) {
        this.originSummaryElement = originSummaryElement;
    }

    public int getSummaryElement() {
        return summaryElement;
    }

    public void setSummaryElement(int summaryElement) {
        this.summaryElement = summaryElement;
    }

}
