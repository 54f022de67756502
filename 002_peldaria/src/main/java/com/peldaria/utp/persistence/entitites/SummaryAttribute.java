/*
 * Maps one row of the SummaryAttribute table as a JPA entity that can also be marshalled to XML as
 * a JAXB root element. Each row belongs to one ResultOnTime and names its attribute through a
 * Definition, and both of these foreign keys are required. The attribute's value data lives in
 * dependent rows: single-valued Type* and custom records, and list-valued array, statistics and
 * percentile records. Each dependent row holds the foreign key back to this entity, and cascading
 * persists and removes it along with this entity. Identity, hash and equality rest only on the
 * generated AttributeEntryID.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "SummaryAttribute")
@XmlRootElement
@NamedQueries({
    // findAll loads every row with no filter or order. findByAttributeEntryID needs the parameter
    // bound under the name attributeEntryID, and returns at most one row because that column is
    // the primary key.
    @NamedQuery(name = "SummaryAttribute.findAll", query = "SELECT s FROM SummaryAttribute s"),
    @NamedQuery(name = "SummaryAttribute.findByAttributeEntryID", query = "SELECT s FROM SummaryAttribute s WHERE s.attributeEntryID = :attributeEntryID")})
public class SummaryAttribute implements Serializable {
    // Fixed at 1, so Java serialization treats instances as compatible across class changes until
    // this value is altered.
    private static final long serialVersionUID = 1L;
    // The persistence provider picks the generation strategy (AUTO), so the key stays null on a
    // new instance until persist or flush assigns it. hashCode and equals depend on this key
    // alone.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "AttributeEntryID")
    private Integer attributeEntryID;
    // Each single-valued Type* field and customSummaryAttribute is the inverse side of a
    // one-to-one whose foreign key lives in the other table, under that entity's summaryAttribute
    // field. Setting the field here alone writes nothing; the other entity's summaryAttribute must
    // point at this one. CascadeType.ALL carries persist, merge, remove, refresh and detach on to
    // the dependent row.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private CustomSummaryAttribute customSummaryAttribute;
    // This is the list side of SummaryStatsOnTime.attributeEntry, so a statistics row joins this
    // list only when that field is set. Removing this attribute cascades to its statistics rows.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "attributeEntry")
    @OrderBy(value="attributeEntry")
    private List<SummaryStatsOnTime> summaryStatsOnTimeList;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeCharacter typeCharacter;
    // Like the double-array, string-array and percentile lists, this list is the inverse of a
    // many-to-one named attributeEntry in the element type. A row enters the list through that
    // field, and the list is null on an instance built with either constructor until it is loaded
    // or set.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "attributeEntry")
    private List<TypeIntArray> typeIntArrayList;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeSuccessFailure typeSuccessFailure;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeDefinition typeDefinition;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeString typeString;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeExternal typeExternal;
    // Required reference: column AttributeName stores the DefinitionID of the Definition that
    // names this attribute, so it must be set before the entity is persisted.
    @JoinColumn(name = "AttributeName", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition attributeName;
    // Required owning reference to the ResultOnTime this attribute belongs to, stored in column
    // ResultOnTime as that entity's ResultOnTimeID.
    @JoinColumn(name = "ResultOnTime", referencedColumnName = "ResultOnTimeID")
    @ManyToOne(optional = false)
    private ResultOnTime resultOnTime;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeBinary typeBinary;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "attributeEntry")
    private List<TypeDoubleArray> typeDoubleArrayList;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeInt typeInt;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeDouble typeDouble;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeLong typeLong;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "attributeEntry")
    private List<TypeStringArray> typeStringArrayList;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "summaryAttribute")
    private TypeNode typeNode;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "attributeEntry")
    private List<DefaultPercentil> defaultPercentilList;

    // JPA uses this no-argument constructor to build rows read from the database; every field
    // stays null until it is loaded or set.
    public SummaryAttribute() {
    }

    // Sets only the key, for example to stand for an existing row; the required associations are
    // still null afterwards.
    public SummaryAttribute(Integer attributeEntryID) {
        this.attributeEntryID = attributeEntryID;
    }

    public Integer getAttributeEntryID() {
        return attributeEntryID;
    }

    public void setAttributeEntryID(Integer attributeEntryID) {
        this.attributeEntryID = attributeEntryID;
    }

    public CustomSummaryAttribute getCustomSummaryAttribute() {
        return customSummaryAttribute;
    }

    public void setCustomSummaryAttribute(CustomSummaryAttribute customSummaryAttribute) {
        this.customSummaryAttribute = customSummaryAttribute;
    }

    // XmlTransient keeps each collection getter out of the XML mapping, so marshalling does not
    // descend into the dependent lists. The single-valued Type* getters carry no such mark and are
    // included.
    @XmlTransient
    public List<SummaryStatsOnTime> getSummaryStatsOnTimeList() {
        return summaryStatsOnTimeList;
    }

    public void setSummaryStatsOnTimeList(List<SummaryStatsOnTime> summaryStatsOnTimeList) {
        this.summaryStatsOnTimeList = summaryStatsOnTimeList;
    }

    public TypeCharacter getTypeCharacter() {
        return typeCharacter;
    }

    public void setTypeCharacter(TypeCharacter typeCharacter) {
        this.typeCharacter = typeCharacter;
    }

    @XmlTransient
    public List<TypeIntArray> getTypeIntArrayList() {
        return typeIntArrayList;
    }

    public void setTypeIntArrayList(List<TypeIntArray> typeIntArrayList) {
        this.typeIntArrayList = typeIntArrayList;
    }

    public TypeSuccessFailure getTypeSuccessFailure() {
        return typeSuccessFailure;
    }

    public void setTypeSuccessFailure(TypeSuccessFailure typeSuccessFailure) {
        this.typeSuccessFailure = typeSuccessFailure;
    }

    public TypeDefinition getTypeDefinition() {
        return typeDefinition;
    }

    public void setTypeDefinition(TypeDefinition typeDefinition) {
        this.typeDefinition = typeDefinition;
    }

    public TypeString getTypeString() {
        return typeString;
    }

    public void setTypeString(TypeString typeString) {
        this.typeString = typeString;
    }

    public TypeExternal getTypeExternal() {
        return typeExternal;
    }

    public void setTypeExternal(TypeExternal typeExternal) {
        this.typeExternal = typeExternal;
    }

    public Definition getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(Definition attributeName) {
        this.attributeName = attributeName;
    }

    public ResultOnTime getResultOnTime() {
        return resultOnTime;
    }

    public void setResultOnTime(ResultOnTime resultOnTime) {
        this.resultOnTime = resultOnTime;
    }

    public TypeBinary getTypeBinary() {
        return typeBinary;
    }

    public void setTypeBinary(TypeBinary typeBinary) {
        this.typeBinary = typeBinary;
    }

    @XmlTransient
    public List<TypeDoubleArray> getTypeDoubleArrayList() {
        return typeDoubleArrayList;
    }

    public void setTypeDoubleArrayList(List<TypeDoubleArray> typeDoubleArrayList) {
        this.typeDoubleArrayList = typeDoubleArrayList;
    }

    public TypeInt getTypeInt() {
        return typeInt;
    }

    public void setTypeInt(TypeInt typeInt) {
        this.typeInt = typeInt;
    }

    public TypeDouble getTypeDouble() {
        return typeDouble;
    }

    public void setTypeDouble(TypeDouble typeDouble) {
        this.typeDouble = typeDouble;
    }

    public TypeLong getTypeLong() {
        return typeLong;
    }

    public void setTypeLong(TypeLong typeLong) {
        this.typeLong = typeLong;
    }

    @XmlTransient
    public List<TypeStringArray> getTypeStringArrayList() {
        return typeStringArrayList;
    }

    public void setTypeStringArrayList(List<TypeStringArray> typeStringArrayList) {
        this.typeStringArrayList = typeStringArrayList;
    }

    public TypeNode getTypeNode() {
        return typeNode;
    }

    public void setTypeNode(TypeNode typeNode) {
        this.typeNode = typeNode;
    }

    @XmlTransient
    public List<DefaultPercentil> getDefaultPercentilList() {
        return defaultPercentilList;
    }

    public void setDefaultPercentilList(List<DefaultPercentil> defaultPercentilList) {
        this.defaultPercentilList = defaultPercentilList;
    }

    // The hash is the key's Integer hash, which equals the key's value. Key 42 gives 42, and an
    // instance without a key gives 0, so the hash changes once the key is assigned.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (attributeEntryID != null ? attributeEntryID.hashCode() : 0);
        return hash;
    }

    // Returns true when the other object is a SummaryAttribute, subclasses included, with an equal
    // key, and also when both keys are null. A null argument fails the instanceof test and returns
    // false.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof SummaryAttribute)) {
            return false;
        }
        SummaryAttribute other = (SummaryAttribute) object;
        if ((this.attributeEntryID == null && other.attributeEntryID != null) || (this.attributeEntryID != null && !this.attributeEntryID.equals(other.attributeEntryID))) {
            return false;
        }
        return true;
    }

    // Produces the qualified class name and the key, for example
    // "com.peldaria.utp.persistence.entitites.SummaryAttribute[ attributeEntryID=42 ]", and shows
    // null for an unsaved instance.
    @Override
    public String toString() {
        return "com.peldaria.utp.persistence.entitites.SummaryAttribute[ attributeEntryID=" + attributeEntryID + " ]";
    }
    
}
