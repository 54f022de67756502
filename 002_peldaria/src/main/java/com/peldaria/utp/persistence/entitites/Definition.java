/*
 * Maps the Definition table, a lookup of integer IDs to string values that many other entities
 * point at. Each collection field is the inverse side of a reference held on another entity, named
 * by its mappedBy attribute, so the foreign keys live in those other tables and these lists only
 * reflect them once loaded. Every relation cascades all operations, so persisting, merging or
 * removing a Definition carries through to the entities in its lists. Equality and hashing use
 * definitionID alone, and XML output carries only the ID and value because every list getter is
 * marked transient.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The entity name defaults to the class name Definition, which the JPQL strings below select from,
 * so renaming the class also means editing those queries.
 */
@Entity
@Table(name = "Definition")
@XmlRootElement
@NamedQueries({
    // Each query binds one named parameter; findByDefinitionValue can return several rows because
    // the value column is not declared unique.
    @NamedQuery(name = "Definition.findAll", query = "SELECT d FROM Definition d"),
    @NamedQuery(name = "Definition.findByDefinitionID", query = "SELECT d FROM Definition d WHERE d.definitionID = :definitionID"),
    @NamedQuery(name = "Definition.findByDefinitionValue", query = "SELECT d FROM Definition d WHERE d.definitionValue = :definitionValue")})
public class Definition implements Serializable {
    // Three lists point at DetailedTypeStep through different attributes (engine, scriptName,
    // stringIndex), so one Definition can serve the same step in several roles. The numeric
    // suffixes only tell the lists apart, and each mappedBy must match an attribute name on
    // DetailedTypeStep exactly.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "engine")
    private List<DetailedTypeStep> detailedTypeStepList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "scriptName")
    private List<DetailedTypeStep> detailedTypeStepList1;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "stringIndex")
    private List<DetailedTypeStep> detailedTypeStepList2;
    private static final long serialVersionUID = 1L;
    // No generator is declared, so the caller must set definitionID before persisting. The
    // two-argument constructor fills both required columns at once.
    @Id
    @Basic(optional = false)
    @Column(name = "DefinitionID")
    private Integer definitionID;
    // Marked non-optional, so an instance built with the one-argument constructor needs
    // setDefinitionValue before it is flushed.
    @Basic(optional = false)
    @Column(name = "DefinitionValue")
    private String definitionValue;
    // Several entities (CustomSummaryAttribute, SummaryChildElement, DetailedElementChild,
    // CustomDetailedAttribute) reference a Definition through an attribute named type. Each list
    // is resolved separately against its own target entity.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "type")
    private List<CustomSummaryAttribute> customSummaryAttributeList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "type")
    private List<SummaryChildElement> summaryChildElementList;
    // DetailedTypeRequest appears three times, via mime, reportURL and actualURL, giving three
    // independent lists.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mime")
    private List<DetailedTypeRequest> detailedTypeRequestList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "reportURL")
    private List<DetailedTypeRequest> detailedTypeRequestList1;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "actualURL")
    private List<DetailedTypeRequest> detailedTypeRequestList2;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "content")
    private List<DetailedTypeStringArray> detailedTypeStringArrayList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "attributeName")
    private List<DetailedElementAttribute> detailedElementAttributeList;
    // TypeDefinition, TypeExternal and DetailedTypeDefinition all reference this entity through an
    // attribute called definition.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "definition")
    private List<TypeDefinition> typeDefinitionList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "definition")
    private List<TypeExternal> typeExternalList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "attributeName")
    private List<SummaryAttribute> summaryAttributeList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "definition")
    private List<DetailedTypeDefinition> detailedTypeDefinitionList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "failure")
    private List<FailSummaryElement> failSummaryElementList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "location")
    private List<NodePerScenario> nodePerScenarioList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "type")
    private List<DetailedElementChild> detailedElementChildList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "iterationName")
    private List<UTPIterationPerExecution> uTPIterationPerExecutionList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "type")
    private List<CustomDetailedAttribute> customDetailedAttributeList;
    // UTPScenarioExecution references a Definition as scenarioPath, scenarioName and scenarioType.
    // A single execution row can therefore appear in up to three of these lists.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "scenarioPath")
    private List<UTPScenarioExecution> uTPScenarioExecutionList;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "scenarioName")
    private List<UTPScenarioExecution> uTPScenarioExecutionList1;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "scenarioType")
    private List<UTPScenarioExecution> uTPScenarioExecutionList2;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "content")
    private List<TypeStringArray> typeStringArrayList;

    // JPA and JAXB both need a no-argument constructor to create the entity when loading or
    // unmarshalling.
    public Definition() {
    }

    // Leaves definitionValue and every list null, which is enough for an instance that only stands
    // for a key, for example in equals.
    public Definition(Integer definitionID) {
        this.definitionID = definitionID;
    }

    public Definition(Integer definitionID, String definitionValue) {
        this.definitionID = definitionID;
        this.definitionValue = definitionValue;
    }

    public Integer getDefinitionID() {
        return definitionID;
    }

    public void setDefinitionID(Integer definitionID) {
        this.definitionID = definitionID;
    }

    public String getDefinitionValue() {
        return definitionValue;
    }

    public void setDefinitionValue(String definitionValue) {
        this.definitionValue = definitionValue;
    }

    // Transient for XML, so marshalling stops at the ID and value instead of walking into
    // referencing entities. The list may be null on an instance created with new that was never
    // loaded.
    @XmlTransient
    public List<CustomSummaryAttribute> getCustomSummaryAttributeList() {
        return customSummaryAttributeList;
    }

    public void setCustomSummaryAttributeList(List<CustomSummaryAttribute> customSummaryAttributeList) {
        this.customSummaryAttributeList = customSummaryAttributeList;
    }

    @XmlTransient
    public List<SummaryChildElement> getSummaryChildElementList() {
        return summaryChildElementList;
    }

    public void setSummaryChildElementList(List<SummaryChildElement> summaryChildElementList) {
        this.summaryChildElementList = summaryChildElementList;
    }

    @XmlTransient
    public List<DetailedTypeRequest> getDetailedTypeRequestList() {
        return detailedTypeRequestList;
    }

    public void setDetailedTypeRequestList(List<DetailedTypeRequest> detailedTypeRequestList) {
        this.detailedTypeRequestList = detailedTypeRequestList;
    }

    @XmlTransient
    public List<DetailedTypeRequest> getDetailedTypeRequestList1() {
        return detailedTypeRequestList1;
    }

    public void setDetailedTypeRequestList1(List<DetailedTypeRequest> detailedTypeRequestList1) {
        this.detailedTypeRequestList1 = detailedTypeRequestList1;
    }

    @XmlTransient
    public List<DetailedTypeRequest> getDetailedTypeRequestList2() {
        return detailedTypeRequestList2;
    }

    public void setDetailedTypeRequestList2(List<DetailedTypeRequest> detailedTypeRequestList2) {
        this.detailedTypeRequestList2 = detailedTypeRequestList2;
    }

    @XmlTransient
    public List<DetailedTypeStringArray> getDetailedTypeStringArrayList() {
        return detailedTypeStringArrayList;
    }

    public void setDetailedTypeStringArrayList(List<DetailedTypeStringArray> detailedTypeStringArrayList) {
        this.detailedTypeStringArrayList = detailedTypeStringArrayList;
    }

    @XmlTransient
    public List<DetailedElementAttribute> getDetailedElementAttributeList() {
        return detailedElementAttributeList;
    }

    public void setDetailedElementAttributeList(List<DetailedElementAttribute> detailedElementAttributeList) {
        this.detailedElementAttributeList = detailedElementAttributeList;
    }

    @XmlTransient
    public List<TypeDefinition> getTypeDefinitionList() {
        return typeDefinitionList;
    }

    public void setTypeDefinitionList(List<TypeDefinition> typeDefinitionList) {
        this.typeDefinitionList = typeDefinitionList;
    }

    @XmlTransient
    public List<TypeExternal> getTypeExternalList() {
        return typeExternalList;
    }

    public void setTypeExternalList(List<TypeExternal> typeExternalList) {
        this.typeExternalList = typeExternalList;
    }

    @XmlTransient
    public List<SummaryAttribute> getSummaryAttributeList() {
        return summaryAttributeList;
    }

    public void setSummaryAttributeList(List<SummaryAttribute> summaryAttributeList) {
        this.summaryAttributeList = summaryAttributeList;
    }

    @XmlTransient
    public List<DetailedTypeDefinition> getDetailedTypeDefinitionList() {
        return detailedTypeDefinitionList;
    }

    public void setDetailedTypeDefinitionList(List<DetailedTypeDefinition> detailedTypeDefinitionList) {
        this.detailedTypeDefinitionList = detailedTypeDefinitionList;
    }

    @XmlTransient
    public List<FailSummaryElement> getFailSummaryElementList() {
        return failSummaryElementList;
    }

    public void setFailSummaryElementList(List<FailSummaryElement> failSummaryElementList) {
        this.failSummaryElementList = failSummaryElementList;
    }

    @XmlTransient
    public List<NodePerScenario> getNodePerScenarioList() {
        return nodePerScenarioList;
    }

    public void setNodePerScenarioList(List<NodePerScenario> nodePerScenarioList) {
        this.nodePerScenarioList = nodePerScenarioList;
    }

    @XmlTransient
    public List<DetailedElementChild> getDetailedElementChildList() {
        return detailedElementChildList;
    }

    public void setDetailedElementChildList(List<DetailedElementChild> detailedElementChildList) {
        this.detailedElementChildList = detailedElementChildList;
    }

    @XmlTransient
    public List<UTPIterationPerExecution> getUTPIterationPerExecutionList() {
        return uTPIterationPerExecutionList;
    }

    public void setUTPIterationPerExecutionList(List<UTPIterationPerExecution> uTPIterationPerExecutionList) {
        this.uTPIterationPerExecutionList = uTPIterationPerExecutionList;
    }

    @XmlTransient
    public List<CustomDetailedAttribute> getCustomDetailedAttributeList() {
        return customDetailedAttributeList;
    }

    public void setCustomDetailedAttributeList(List<CustomDetailedAttribute> customDetailedAttributeList) {
        this.customDetailedAttributeList = customDetailedAttributeList;
    }

    @XmlTransient
    public List<UTPScenarioExecution> getUTPScenarioExecutionList() {
        return uTPScenarioExecutionList;
    }

    public void setUTPScenarioExecutionList(List<UTPScenarioExecution> uTPScenarioExecutionList) {
        this.uTPScenarioExecutionList = uTPScenarioExecutionList;
    }

    @XmlTransient
    public List<UTPScenarioExecution> getUTPScenarioExecutionList1() {
        return uTPScenarioExecutionList1;
    }

    public void setUTPScenarioExecutionList1(List<UTPScenarioExecution> uTPScenarioExecutionList1) {
        this.uTPScenarioExecutionList1 = uTPScenarioExecutionList1;
    }

    @XmlTransient
    public List<UTPScenarioExecution> getUTPScenarioExecutionList2() {
        return uTPScenarioExecutionList2;
    }

    public void setUTPScenarioExecutionList2(List<UTPScenarioExecution> uTPScenarioExecutionList2) {
        this.uTPScenarioExecutionList2 = uTPScenarioExecutionList2;
    }

    @XmlTransient
    public List<TypeStringArray> getTypeStringArrayList() {
        return typeStringArrayList;
    }

    public void setTypeStringArrayList(List<TypeStringArray> typeStringArrayList) {
        this.typeStringArrayList = typeStringArrayList;
    }

    // The hash is the ID's own hash, which for an Integer is its value, so ID 42 hashes to 42 and
    // a null ID hashes to 0. It stays stable only if setDefinitionID is not called while the
    // object sits in a hash-based collection.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (definitionID != null ? definitionID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Definition)) {
            return false;
        }
        Definition other = (Definition) object;
        // False when exactly one ID is null or both are set but differ; a null argument already
        // failed the instanceof check. Trace: IDs 5 and 5 give true, 5 and null fail the second
        // clause, and null and null pass both clauses and give true.
        if ((this.definitionID == null && other.definitionID != null) || (this.definitionID != null && !this.definitionID.equals(other.definitionID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the ID, for example Definition[ definitionID=3 ] after the package prefix,
        // so logging never touches the lazily loaded collections.
        return "com.peldaria.utp.persistence.entitites.Definition[ definitionID=" + definitionID + " ]";
    }

    // Backed by DetailedTypeStep.engine and excluded from XML like the other lists. Its siblings
    // below map scriptName and stringIndex.
    @XmlTransient
    public List<DetailedTypeStep> getDetailedTypeStepList() {
        return detailedTypeStepList;
    }

    public void setDetailedTypeStepList(List<DetailedTypeStep> detailedTypeStepList) {
        this.detailedTypeStepList = detailedTypeStepList;
    }

    @XmlTransient
    public List<DetailedTypeStep> getDetailedTypeStepList1() {
        return detailedTypeStepList1;
    }

    public void setDetailedTypeStepList1(List<DetailedTypeStep> detailedTypeStepList1) {
        this.detailedTypeStepList1 = detailedTypeStepList1;
    }

    @XmlTransient
    public List<DetailedTypeStep> getDetailedTypeStepList2() {
        return detailedTypeStepList2;
    }

    public void setDetailedTypeStepList2(List<DetailedTypeStep> detailedTypeStepList2) {
        this.detailedTypeStepList2 = detailedTypeStepList2;
    }
    
}
