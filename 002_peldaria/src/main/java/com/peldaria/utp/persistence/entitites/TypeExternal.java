/*
 * Maps a TypeExternal table row, keyed by AttributeEntryID, to an integer external value plus a
 * required Definition. The key column doubles as the one-to-one join to the matching
 * SummaryAttribute. Definition is a many-to-one join, so many entries can share a definition. The
 * findByExternal named query selects rows by the integer value, and equality and hashing use only
 * the key.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Entity class for External element types.
 * 
 */

@Entity
@Table(name = "TypeExternal")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "TypeExternal.findAll", query = "SELECT t FROM TypeExternal t"),
		@NamedQuery(name = "TypeExternal.findByAttributeEntryID", query = "SELECT t FROM TypeExternal t WHERE t.attributeEntryID = :attributeEntryID"),
		@NamedQuery(name = "TypeExternal.findByExternal", query = "SELECT t FROM TypeExternal t WHERE t.external = :external") })
public class TypeExternal implements Serializable {

	private static final long serialVersionUID = 1L;

	// A caller-assigned key equal to the linked attribute's AttributeEntryID. No generation
	// strategy is declared.
	@Id
	@Basic(optional = false)
	@Column(name = "AttributeEntryID")
	private Integer attributeEntryID;

	// Primitive int, so it is 0 unless set through the two-argument constructor or the setter.
	@Basic(optional = false)
	@Column(name = "External")
	private int external;

	// Uses the same column as the key but is marked read-only, so the stored key comes from
	// attributeEntryID, not from this reference.
	@JoinColumn(name = "AttributeEntryID", referencedColumnName = "AttributeEntryID", insertable = false, updatable = false)
	@OneToOne(optional = false)
	private SummaryAttribute summaryAttribute;

	// A writable, non-optional foreign key. No constructor sets it, so it must be assigned through
	// the setter before persisting.
	@JoinColumn(name = "Definition", referencedColumnName = "DefinitionID")
	@ManyToOne(optional = false)
	private Definition definition;

	public TypeExternal() {
	}

	public TypeExternal(Integer attributeEntryID) {
		this.attributeEntryID = attributeEntryID;
	}

	public TypeExternal(Integer attributeEntryID, int external) {
		this.attributeEntryID = attributeEntryID;
		this.external = external;
	}

	public Integer getAttributeEntryID() {
		return attributeEntryID;
	}

	public void setAttributeEntryID(Integer attributeEntryID) {
		this.attributeEntryID = attributeEntryID;
	}

	public int getExternal() {
		return external;
	}

	public void setExternal(int external) {
		this.external = external;
	}

	public SummaryAttribute getSummaryAttribute() {
		return summaryAttribute;
	}

	public void setSummaryAttribute(SummaryAttribute summaryAttribute) {
		this.summaryAttribute = summaryAttribute;
	}

	public Definition getDefinition() {
		return definition;
	}

	public void setDefinition(Definition definition) {
		this.definition = definition;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// The hash equals the key's value, or 0 when the key is null.
		hash += (attributeEntryID != null ? attributeEntryID.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof TypeExternal)) {
			return false;
		}
		TypeExternal other = (TypeExternal) object;
		// Two null keys compare equal; otherwise the keys must match exactly.
		if ((this.attributeEntryID == null && other.attributeEntryID != null)
				|| (this.attributeEntryID != null && !this.attributeEntryID.equals(other.attributeEntryID))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "com.peldaria.utp.persistence.entitites.TypeExternal[ attributeEntryID=" + attributeEntryID + " ]";
	}

}
