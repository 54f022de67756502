/*
 * Maps the vCompleteCD table as a JPA and JAXB entity with thirteen columns, and each column has
 * its own equality finder besides findAll. Each column is mapped as a plain value, not a relation,
 * so loading a row loads nothing else. Non-optional columns use primitives, while OriginLocation,
 * OriginSummaryElement and the two label columns use reference types that can hold null. The
 * entity has no constructors or equality overrides, so the default constructor and reference
 * equality apply.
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

/**
 * One finder per mapped field. For the nullable fields, passing null as the parameter matches no
 * rows, because a JPQL equality against NULL is never true; rows with a null value are reached
 * only through findAll.
 */
@Entity
@Table(name = "vCompleteCD")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "VCompleteCD.findAll", query = "SELECT v FROM VCompleteCD v"), @NamedQuery(name = "VCompleteCD.findById", query = "SELECT v FROM VCompleteCD v WHERE v.id = :id"), @NamedQuery(name = "VCompleteCD.findByAnchor", query = "SELECT v FROM VCompleteCD v WHERE v.anchor = :anchor"), @NamedQuery(name = "VCompleteCD.findByResultOnTimeID", query = "SELECT v FROM VCompleteCD v WHERE v.resultOnTimeID = :resultOnTimeID"), @NamedQuery(name = "VCompleteCD.findByOffset", query = "SELECT v FROM VCompleteCD v WHERE v.offset = :offset"), @NamedQuery(name = "VCompleteCD.findByAttributeEntryID", query = "SELECT v FROM VCompleteCD v WHERE v.attributeEntryID = :attributeEntryID"), @NamedQuery(name = "VCompleteCD.findBySummaryElement", query = "SELECT v FROM VCompleteCD v WHERE v.summaryElement = :summaryElement"), @NamedQuery(name = "VCompleteCD.findByOriginLocation", query = "SELECT v FROM VCompleteCD v WHERE v.originLocation = :originLocation"), @NamedQuery(name = "VCompleteCD.findByOriginSummaryElement", query = "SELECT v FROM VCompleteCD v WHERE v.originSummaryElement = :originSummaryElement"), @NamedQuery(name = "VCompleteCD.findByDefinitionKey", query = "SELECT v FROM VCompleteCD v WHERE v.definitionKey = :definitionKey"), @NamedQuery(name = "VCompleteCD.findByDefinitionLabel", query = "SELECT v FROM VCompleteCD v WHERE v.definitionLabel = :definitionLabel"), @NamedQuery(name = "VCompleteCD.findByOperationKey", query = "SELECT v FROM VCompleteCD v WHERE v.operationKey = :operationKey"), @NamedQuery(name = "VCompleteCD.findByOperationLabel", query = "SELECT v FROM VCompleteCD v WHERE v.operationLabel = :operationLabel"), @NamedQuery(name = "VCompleteCD.findByValue", query = "SELECT v FROM VCompleteCD v WHERE v.value = :value")})
public class VCompleteCD implements Serializable {
    private static final long serialVersionUID = 1L;
    // The key is a primitive long, so it can never be null. An instance created with the default
    // constructor holds 0 until setId is called.
    @Id
    @Basic(optional = false)
    @Column(name = "ID")
    private long id;
    // A raw int column, unlike the Anchor relation in UTPScenarioExecution. Reading it gives the
    // stored number and loads no Anchor entity.
    @Basic(optional = false)
    @Column(name = "Anchor")
    private int anchor;
    @Basic(optional = false)
    @Column(name = "ResultOnTimeID")
    private int resultOnTimeID;
    // Column name is given in lowercase here, while the vActiveUsers mapping uses Offset.
    @Basic(optional = false)
    @Column(name = "offset")
    private int offset;
    @Basic(optional = false)
    @Column(name = "AttributeEntryID")
    private int attributeEntryID;
    @Basic(optional = false)
    @Column(name = "SummaryElement")
    private int summaryElement;
    // Declared without optional = false and typed as a reference, so a NULL in the row reads as
    // null here.
    @Column(name = "OriginLocation")
    private String originLocation;
    // Typed as Integer rather than int so that a NULL column can be held.
    @Column(name = "OriginSummaryElement")
    private Integer originSummaryElement;
    // Each key column is a non-optional int, paired with a label column that is a nullable String,
    // so a row can carry a key with a null label.
    @Basic(optional = false)
    @Column(name = "DefinitionKey")
    private int definitionKey;
    @Column(name = "DefinitionLabel")
    private String definitionLabel;
    // Same pairing as the definition columns: a required int key here, and a String label below
    // that may be null.
    @Basic(optional = false)
    @Column(name = "OperationKey")
    private int operationKey;
    @Column(name = "OperationLabel")
    private String operationLabel;
    // Non-optional int; a row loaded from the table always supplies it.
    @Basic(optional = false)
    @Column(name = "Value")
    private int value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public int getResultOnTimeID() {
        return resultOnTimeID;
    }

    public void setResultOnTimeID(int resultOnTimeID) {
        this.resultOnTimeID = resultOnTimeID;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getAttributeEntryID() {
        return attributeEntryID;
    }

    public void setAttributeEntryID(int attributeEntryID) {
        this.attributeEntryID = attributeEntryID;
    }

    public int getSummaryElement() {
        return summaryElement;
    }

    public void setSummaryElement(int summaryElement) {
        this.summaryElement = summaryElement;
    }

    public String getOriginLocation() {
        return originLocation;
    }

    public void setOriginLocation(String originLocation) {
        this.originLocation = originLocation;
    }

    // May return null. Assigning the result to an int unboxes it and throws NullPointerException
    // when the column was NULL.
    public Integer getOriginSummaryElement() {
        return originSummaryElement;
    }

    public void setOriginSummaryElement(Integer originSummaryElement) {
        this.originSummaryElement = originSummaryElement;
    }

    public int getDefinitionKey() {
        return definitionKey;
    }

    public void setDefinitionKey(int definitionKey) {
        this.definitionKey = definitionKey;
    }

    public String getDefinitionLabel() {
        return definitionLabel;
    }

    public void setDefinitionLabel(String definitionLabel) {
        this.definitionLabel = definitionLabel;
    }

    public int getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(int operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationLabel() {
        return operationLabel;
    }

    public void setOperationLabel(String operationLabel) {
        this.operationLabel = operationLabel;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
    
}
