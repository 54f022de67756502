/*
 * Links a structural element entry to a Definition row through the TypeDefinition table.
 * ElementEntryID is both the primary key and the one-to-one join to a SummaryAttribute's
 * AttributeEntryID. The Definition column is a many-to-one join, so many entries can point at one
 * definition. There is no separate value column: the row's content is the referenced definition.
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
 * Entity class for Definition structural elements.
 * 
 */

@Entity
@Table(name = "TypeDefinition")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "TypeDefinition.findAll", query = "SELECT t FROM TypeDefinition t"),
		@NamedQuery(name = "TypeDefinition.findByElementEntryID", query = "SELECT t FROM TypeDefinition t WHERE t.elementEntryID = :elementEntryID") })
public class TypeDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	// Set by the caller and shared with the summary attribute join. Only this field writes the key
	// column.
	@Id
	@Basic(optional = false)
	@Column(name = "ElementEntryID")
	private Integer elementEntryID;

	// A writable foreign key: the Definition column is stored from this reference, and the mapping
	// declares it non-optional.
	@JoinColumn(name = "Definition", referencedColumnName = "DefinitionID")
	@ManyToOne(optional = false)
	private Definition definition;

	// Not insertable or updatable, so assigning a different attribute here leaves the stored
	// ElementEntryID unchanged.
	@JoinColumn(name = "ElementEntryID", referencedColumnName = "AttributeEntryID", insertable = false, updatable = false)
	@OneToOne(optional = false)
	private SummaryAttribute summaryAttribute;

	public TypeDefinition() {
	}

	public TypeDefinition(Integer elementEntryID) {
		this.elementEntryID = elementEntryID;
	}

	public Integer getElementEntryID() {
		return elementEntryID;
	}

	public void setElementEntryID(Integer elementEntryID) {
		this.elementEntryID = elementEntryID;
	}

	public Definition getDefinition() {
		return definition;
	}

	public void setDefinition(Definition definition) {
		this.definition = definition;
	}

	public SummaryAttribute getSummaryAttribute() {
		return summaryAttribute;
	}

	public void setSummaryAttribute(SummaryAttribute summaryAttribute) {
		this.summaryAttribute = summaryAttribute;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// Id 7 hashes to 7, and a null id hashes to 0, matching the id-only equals.
		hash += (elementEntryID != null ? elementEntryID.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof TypeDefinition)) {
			return false;
		}
		TypeDefinition other = (TypeDefinition) object;
		// Returns false for a null id against a set one, or for unequal ids. Two null ids count as
		// equal.
		if ((this.elementEntryID == null && other.elementEntryID != null)
				|| (this.elementEntryID != null && !this.elementEntryID.equals(other.elementEntryID))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "com.peldaria.utp.persistence.entitites.TypeDefinition[ elementEntryID=" + elementEntryID + " ]";
	}

}
