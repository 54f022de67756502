/*
 * Maps a DetailedTypeTestcase row, which shares its primary key with a DetailedElement and adds
 * success, duration, size and offset values plus three single-character code columns. Three
 * required many-to-one links tie it to an author Definition, a NodeDefinition and a
 * UTPIterationPerExecution, alongside the read-only one-to-one back to its DetailedElement.
 * Because the id field is the only writer of the DetailedElementID column, callers assign it
 * explicitly to match that element. Equality and hashing use the id alone.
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

@Entity
@Table(name = "DetailedTypeTestcase")
@XmlRootElement
@NamedQueries({
    // Each query binds one parameter named exactly like the field it filters, including the
    // spelling errrorType in findByErrrorType; findAll takes none.
    @NamedQuery(name = "DetailedTypeTestcase.findAll", query = "SELECT d FROM DetailedTypeTestcase d"),
    @NamedQuery(name = "DetailedTypeTestcase.findByDetailedElementID", query = "SELECT d FROM DetailedTypeTestcase d WHERE d.detailedElementID = :detailedElementID"),
    @NamedQuery(name = "DetailedTypeTestcase.findBySuccess", query = "SELECT d FROM DetailedTypeTestcase d WHERE d.success = :success"),
    @NamedQuery(name = "DetailedTypeTestcase.findByDurationValue", query = "SELECT d FROM DetailedTypeTestcase d WHERE d.durationValue = :durationValue"),
    @NamedQuery(name = "DetailedTypeTestcase.findBySizeValue", query = "SELECT d FROM DetailedTypeTestcase d WHERE d.sizeValue = :sizeValue"),
    @NamedQuery(name = "DetailedTypeTestcase.findByOutputType", query = "SELECT d FROM DetailedTypeTestcase d WHERE d.outputType = :outputType"),
    @NamedQuery(name = "DetailedTypeTestcase.findByErrrorType", query = "SELECT d FROM DetailedTypeTestcase d WHERE d.errrorType = :errrorType"),
    @NamedQuery(name = "DetailedTypeTestcase.findByOffset", query = "SELECT d FROM DetailedTypeTestcase d WHERE d.offset = :offset"),
    @NamedQuery(name = "DetailedTypeTestcase.findByType", query = "SELECT d FROM DetailedTypeTestcase d WHERE d.type = :type") })
public class DetailedTypeTestcase implements Serializable {
	private static final long serialVersionUID = 1L;
	// No generator is declared; the caller sets the id to the id of the DetailedElement this test
	// case belongs to.
	@Id
	@Basic(optional = false)
	@Column(name = "DetailedElementID")
	private Integer detailedElementID;
	@Basic(optional = false)
	@Column(name = "Success")
	private boolean success;
	@Basic(optional = false)
	@Column(name = "DurationValue")
	private int durationValue;
	@Basic(optional = false)
	@Column(name = "SizeValue")
	private int sizeValue;
	// These Character fields can hold null in Java, yet the mapping marks them non-optional, so
	// give each a value before persisting.
	@Basic(optional = false)
	@Column(name = "OutputType")
	private Character outputType;
	@Basic(optional = false)
	@Column(name = "ErrrorType")
	private Character errrorType;
	@Basic(optional = false)
	@Column(name = "Offset")
	private int offset;
	@Basic(optional = false)
	@Column(name = "Type")
	private Character type;
	// Author points at a Definition by its DefinitionID; many test cases may share one Definition.
	@JoinColumn(name = "Author", referencedColumnName = "DefinitionID")
	@ManyToOne(optional = false)
	private Definition author;
	// With insertable and updatable false, this link only reads the DetailedElementID column; to
	// point at another element change detailedElementID, not this field.
	@JoinColumn(name = "DetailedElementID", referencedColumnName = "DetailedElementID", insertable = false, updatable = false)
	@OneToOne(optional = false)
	private DetailedElement detailedElement;
	// References NodeDefinition by its NodeDefinitionID column; many test cases may share one node
	// definition, and the link is required.
	@JoinColumn(name = "NodeDefinition", referencedColumnName = "NodeDefinitionID")
	@ManyToOne(optional = false)
	private NodeDefinition nodeDefinition;
	// Joins on IterationPerExecutionID and is non-optional, like the other many-to-one links.
	@JoinColumn(name = "IterationPerExecution", referencedColumnName = "IterationPerExecutionID")
	@ManyToOne(optional = false)
	private UTPIterationPerExecution iterationPerExecution;

	public DetailedTypeTestcase() {
	}

	public DetailedTypeTestcase(Integer detailedElementID) {
		this.detailedElementID = detailedElementID;
	}

	// Sets all eight basic columns in the order given; the four associations remain null and must
	// be set before persisting because each is non-optional.
	public DetailedTypeTestcase(Integer detailedElementID, boolean success,
			int durationValue, int sizeValue, Character outputType,
			Character errrorType, int offset, Character type) {
		this.detailedElementID = detailedElementID;
		this.success = success;
		this.durationValue = durationValue;
		this.sizeValue = sizeValue;
		this.outputType = outputType;
		this.errrorType = errrorType;
		this.offset = offset;
		this.type = type;
	}

	public Integer getDetailedElementID() {
		return detailedElementID;
	}

	public void setDetailedElementID(Integer detailedElementID) {
		this.detailedElementID = detailedElementID;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getDurationValue() {
		return durationValue;
	}

	public void setDurationValue(int durationValue) {
		this.durationValue = durationValue;
	}

	public int getSizeValue() {
		return sizeValue;
	}

	public void setSizeValue(int sizeValue) {
		this.sizeValue = sizeValue;
	}

	public Character getOutputType() {
		return outputType;
	}

	public void setOutputType(Character outputType) {
		this.outputType = outputType;
	}

	public Character getErrrorType() {
		return errrorType;
	}

	public void setErrrorType(Character errrorType) {
		this.errrorType = errrorType;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Character getType() {
		return type;
	}

	public void setType(Character type) {
		this.type = type;
	}

	public Definition getAuthor() {
		return author;
	}

	public void setAuthor(Definition author) {
		this.author = author;
	}

	public DetailedElement getDetailedElement() {
		return detailedElement;
	}

	public void setDetailedElement(DetailedElement detailedElement) {
		this.detailedElement = detailedElement;
	}

	public NodeDefinition getNodeDefinition() {
		return nodeDefinition;
	}

	public void setNodeDefinition(NodeDefinition nodeDefinition) {
		this.nodeDefinition = nodeDefinition;
	}

	public UTPIterationPerExecution getIterationPerExecution() {
		return iterationPerExecution;
	}

	public void setIterationPerExecution(
			UTPIterationPerExecution iterationPerExecution) {
		this.iterationPerExecution = iterationPerExecution;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// Hash equals the Integer id value, for example 31 for id 31, or 0 when the id is null; it
		// agrees with equals because both read only the id.
		hash += (detailedElementID != null ? detailedElementID.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof DetailedTypeTestcase)) {
			return false;
		}
		DetailedTypeTestcase other = (DetailedTypeTestcase) object;
		// Two test cases are equal when their ids are equal; every other column and link is
		// ignored.
		if ((this.detailedElementID == null && other.detailedElementID != null)
				|| (this.detailedElementID != null && !this.detailedElementID
						.equals(other.detailedElementID))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// For id 31 this yields the qualified class name followed by [ detailedElementID=31 ].
		return "com.peldaria.utp.persistence.entitites.DetailedTypeTestcase[ detailedElementID="
				+ detailedElementID + " ]";
	}

}
