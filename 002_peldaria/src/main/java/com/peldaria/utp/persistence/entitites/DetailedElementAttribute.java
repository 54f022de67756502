/*
 * JPA entity for one row of the DetailedElementAttribute table: an attribute that belongs to a
 * DetailedElement and is named by a Definition row. Its value is held in separate typed entities
 * (node, double, int, character, definition, string arrays, custom attributes and four blob
 * sizes), and each of them points back through its own detailedElementAttribute field. This class
 * holds only the inverse side of those links, so the foreign keys are written from the typed
 * entities. Cascade ALL carries persist, merge, remove, refresh and detach from this entity to
 * every typed value and list entry that is set on it. Identity in equals and hashCode rests on the
 * generated key alone.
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
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@Entity
@Table(name = "DetailedElementAttribute")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "DetailedElementAttribute.findAll", query = "SELECT d FROM DetailedElementAttribute d"), @NamedQuery(name = "DetailedElementAttribute.findByDetailedElementAttributeID", query = "SELECT d FROM DetailedElementAttribute d WHERE d.detailedElementAttributeID = :detailedElementAttributeID")})
public class DetailedElementAttribute implements Serializable {
    private static final long serialVersionUID = 1L;
    // The provider assigns the key under the AUTO strategy, so it is null on a new instance until
    // persist or flush, unless the one-argument constructor or the setter supplied it.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Basic(optional = false)
    @Column(name = "DetailedElementAttributeID")
    private Integer detailedElementAttributeID;
    // Inverse side: mappedBy names the field in DetailedTypeNode that owns the join column, so
    // assigning only this field writes no link; the typed entity's own back reference must be set
    // as well.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeNode detailedTypeNode;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeDouble detailedTypeDouble;
    // One attribute may own many string-array rows. The list has no initializer and is null on a
    // new instance, so a caller must create it before adding entries.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private List<DetailedTypeStringArray> detailedTypeStringArrayList;
    // Owning side: the AttributeName column stores the DefinitionID of the Definition that names
    // this attribute. optional=false makes it required, and it is not cascaded, so the Definition
    // must already be managed.
    @JoinColumn(name = "AttributeName", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition attributeName;
    // Owning side linking to the parent element through the DetailedElement column. It is required
    // and has no cascade, so persisting this attribute does not persist its element.
    @JoinColumn(name = "DetailedElement", referencedColumnName = "DetailedElementID")
    @ManyToOne(optional = false)
    private DetailedElement detailedElement;
    // Each blob size has its own one-to-one table, mapped the same way as the node and double
    // values: inverse side, cascaded, with the key owned by the typed entity.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeMediumBlob detailedTypeMediumBlob;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeTinyBlob detailedTypeTinyBlob;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeCharacter detailedTypeCharacter;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeDefinition detailedTypeDefinition;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeBlob detailedTypeBlob;
    // Custom attributes point here from their side. Like the string-array list, this list starts
    // null and its getter keeps it out of XML.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private List<CustomDetailedAttribute> customDetailedAttributeList;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeInt detailedTypeInt;
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedElementAttribute")
    private DetailedTypeLongBlob detailedTypeLongBlob;

    public DetailedElementAttribute() {
    }

    public DetailedElementAttribute(Integer detailedElementAttributeID) {
        this.detailedElementAttributeID = detailedElementAttributeID;
    }

    public Integer getDetailedElementAttributeID() {
        return detailedElementAttributeID;
    }

    public void setDetailedElementAttributeID(Integer detailedElementAttributeID) {
        this.detailedElementAttributeID = detailedElementAttributeID;
    }

    public DetailedTypeNode getDetailedTypeNode() {
        return detailedTypeNode;
    }

    public void setDetailedTypeNode(DetailedTypeNode detailedTypeNode) {
        this.detailedTypeNode = detailedTypeNode;
    }

    public DetailedTypeDouble getDetailedTypeDouble() {
        return detailedTypeDouble;
    }

    public void setDetailedTypeDouble(DetailedTypeDouble detailedTypeDouble) {
        this.detailedTypeDouble = detailedTypeDouble;
    }

    // JAXB skips this getter when marshalling, so the XML for an attribute carries none of its
    // string-array rows.
    @XmlTransient
    public List<DetailedTypeStringArray> getDetailedTypeStringArrayList() {
        return detailedTypeStringArrayList;
    }

    public void setDetailedTypeStringArrayList(List<DetailedTypeStringArray> detailedTypeStringArrayList) {
        this.detailedTypeStringArrayList = detailedTypeStringArrayList;
    }

    public Definition getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(Definition attributeName) {
        this.attributeName = attributeName;
    }

    public DetailedElement getDetailedElement() {
        return detailedElement;
    }

    public void setDetailedElement(DetailedElement detailedElement) {
        this.detailedElement = detailedElement;
    }

    public DetailedTypeMediumBlob getDetailedTypeMediumBlob() {
        return detailedTypeMediumBlob;
    }

    public void setDetailedTypeMediumBlob(DetailedTypeMediumBlob detailedTypeMediumBlob) {
        this.detailedTypeMediumBlob = detailedTypeMediumBlob;
    }

    public DetailedTypeTinyBlob getDetailedTypeTinyBlob() {
        return detailedTypeTinyBlob;
    }

    public void setDetailedTypeTinyBlob(DetailedTypeTinyBlob detailedTypeTinyBlob) {
        this.detailedTypeTinyBlob = detailedTypeTinyBlob;
    }

    public DetailedTypeCharacter getDetailedTypeCharacter() {
        return detailedTypeCharacter;
    }

    public void setDetailedTypeCharacter(DetailedTypeCharacter detailedTypeCharacter) {
        this.detailedTypeCharacter = detailedTypeCharacter;
    }

    public DetailedTypeDefinition getDetailedTypeDefinition() {
        return detailedTypeDefinition;
    }

    public void setDetailedTypeDefinition(DetailedTypeDefinition detailedTypeDefinition) {
        this.detailedTypeDefinition = detailedTypeDefinition;
    }

    public DetailedTypeBlob getDetailedTypeBlob() {
        return detailedTypeBlob;
    }

    public void setDetailedTypeBlob(DetailedTypeBlob detailedTypeBlob) {
        this.detailedTypeBlob = detailedTypeBlob;
    }

    // JAXB leaves this list out of the XML, in the same way as the string-array list.
    @XmlTransient
    public List<CustomDetailedAttribute> getCustomDetailedAttributeList() {
        return customDetailedAttributeList;
    }

    public void setCustomDetailedAttributeList(List<CustomDetailedAttribute> customDetailedAttributeList) {
        this.customDetailedAttributeList = customDetailedAttributeList;
    }

    public DetailedTypeInt getDetailedTypeInt() {
        return detailedTypeInt;
    }

    public void setDetailedTypeInt(DetailedTypeInt detailedTypeInt) {
        this.detailedTypeInt = detailedTypeInt;
    }

    public DetailedTypeLongBlob getDetailedTypeLongBlob() {
        return detailedTypeLongBlob;
    }

    public void setDetailedTypeLongBlob(DetailedTypeLongBlob detailedTypeLongBlob) {
        this.detailedTypeLongBlob = detailedTypeLongBlob;
    }

    @Override
    public int hashCode() {
        // Only the key feeds the hash. An unsaved instance hashes to 0, and its hash changes when
        // the key is assigned, so an instance added to a HashSet before persist cannot be found
        // there afterwards.
        int hash = 0;
        hash += (detailedElementAttributeID != null ? detailedElementAttributeID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DetailedElementAttribute)) {
            return false;
        }
        DetailedElementAttribute other = (DetailedElementAttribute) object;
        // Equal when both keys are null or when both are equal; for example, two instances with
        // key 7 match even if every other field differs. A null or foreign-type argument fails the
        // instanceof check above.
        if ((this.detailedElementAttributeID == null && other.detailedElementAttributeID != null) || (this.detailedElementAttributeID != null && !this.detailedElementAttributeID.equals(other.detailedElementAttributeID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the fully qualified class name and the key, and no related entities.
        return "com.peldaria.utp.persistence.entitites.DetailedElementAttribute[ detailedElementAttributeID=" + detailedElementAttributeID + " ]";
    }
    
}
