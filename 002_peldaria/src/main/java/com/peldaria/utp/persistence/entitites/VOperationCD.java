/*
 * Maps each row of the vOperationCD table to a bean keyed by summaryElement. It has a required
 * type int, an optional operation string and the same optional origin pair as the element mapping,
 * originLocation and originSummaryElement. The provider reads and writes the fields directly, and
 * each findBy query matches one field by equality.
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
@Table(name = "vOperationCD")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "VOperationCD.findAll", query = "SELECT v FROM VOperationCD v"),
    @NamedQuery(name = "VOperationCD.findByOriginLocation", query = "SELECT v FROM VOperationCD v WHERE v.originLocation = :originLocation"),
    @NamedQuery(name = "VOperationCD.findByOriginSummaryElement", query = "SELECT v FROM VOperationCD v WHERE v.originSummaryElement = :originSummaryElement"),
    @NamedQuery(name = "VOperationCD.findBySummaryElement", query = "SELECT v FROM VOperationCD v WHERE v.summaryElement = :summaryElement"),
    @NamedQuery(name = "VOperationCD.findByType", query = "SELECT v FROM VOperationCD v WHERE v.type = :type"),
    @NamedQuery(name = "VOperationCD.findByOperation", query = "SELECT v FROM VOperationCD v WHERE v.operation = :operation")})
public class VOperationCD implements Serializable {

    private static final long serialVersionUID = 1L;
    @Column(name = "OriginLocation")
    private String originLocation;
    // Integer so a NULL column loads as null. Unboxing it into an int throws NullPointerException,
    // and a null query parameter matches no rows.
    @Column(name = "OriginSummaryElement")
    private Integer originSummaryElement;
    // The sole identity, so find and the persistence context key instances by this value.
    @Id
    @Basic(optional = false)
    @Column(name = "SummaryElement")
    private int summaryElement;
    // A required int. The class gives its values no meaning, and findByType matches them exactly.
    @Basic(optional = false)
    @Column(name = "Type")
    private int type;
    // May be null, as no optional = false is given.
    @Column(name = "Operation")
    private String operation;

    public VOperationCD() {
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

}
