/*
 * Maps one DetailedTypeRequest row recording the outcome of a request attached to a
 * DetailedElement. Each row holds a success flag, duration, size, response code, several
 * single-character codes and three references into the Definition table. The row shares its
 * primary key with DetailedElement, written through detailedElementID while the one-to-one
 * association only reads it. A DetailedDuration may hang off it as the inverse side of a
 * one-to-one, with every persistence operation cascading from this entity to it. Named queries
 * filter on the ID and on each scalar column except the request headers and body codes, and
 * equality and hashing use only the ID.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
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
@Table(name = "DetailedTypeRequest")
@XmlRootElement
@NamedQueries({
    // Each query binds one named parameter matching the field after "findBy", for example
    // detailedElementID for findByDetailedElementID.
    @NamedQuery(name = "DetailedTypeRequest.findAll", query = "SELECT d FROM DetailedTypeRequest d"),
    @NamedQuery(name = "DetailedTypeRequest.findByDetailedElementID", query = "SELECT d FROM DetailedTypeRequest d WHERE d.detailedElementID = :detailedElementID"),
    @NamedQuery(name = "DetailedTypeRequest.findBySuccess", query = "SELECT d FROM DetailedTypeRequest d WHERE d.success = :success"),
    @NamedQuery(name = "DetailedTypeRequest.findByDurationValue", query = "SELECT d FROM DetailedTypeRequest d WHERE d.durationValue = :durationValue"),
    @NamedQuery(name = "DetailedTypeRequest.findBySizeValue", query = "SELECT d FROM DetailedTypeRequest d WHERE d.sizeValue = :sizeValue"),
    @NamedQuery(name = "DetailedTypeRequest.findByRequestType", query = "SELECT d FROM DetailedTypeRequest d WHERE d.requestType = :requestType"),
    @NamedQuery(name = "DetailedTypeRequest.findByResponseCode", query = "SELECT d FROM DetailedTypeRequest d WHERE d.responseCode = :responseCode"),
    @NamedQuery(name = "DetailedTypeRequest.findByHeadersType", query = "SELECT d FROM DetailedTypeRequest d WHERE d.headersType = :headersType"),
    @NamedQuery(name = "DetailedTypeRequest.findByDetailedTime", query = "SELECT d FROM DetailedTypeRequest d WHERE d.detailedTime = :detailedTime")})
public class DetailedTypeRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    // The key here is a DetailedElement ID, not an attribute ID as in the other detailed type
    // entities.
    @Id
    @Basic(optional = false)
    @Column(name = "DetailedElementID")
    private Integer detailedElementID;
    // Primitive boolean and int fields cannot be null; left unset they are stored as false or 0.
    @Basic(optional = false)
    @Column(name = "Success")
    private boolean success;
    @Basic(optional = false)
    @Column(name = "DurationValue")
    private int durationValue;
    @Basic(optional = false)
    @Column(name = "SizeValue")
    private int sizeValue;
    // The character codes are boxed, so unset ones stay null in Java, unlike the primitive fields
    // that default to false or 0.
    @Basic(optional = false)
    @Column(name = "RequestType")
    private Character requestType;
    @Basic(optional = false)
    @Column(name = "ResponseCode")
    private int responseCode;
    @Basic(optional = false)
    @Column(name = "HeadersType")
    private Character headersType;
    // requestHeaders and requestBody are filled only through their setters; neither constructor
    // takes them.
    @Basic(optional = false)
    @Column(name = "RequestHeaders")
    private Character requestHeaders;
    @Basic(optional = false)
    @Column(name = "RequestBody")
    private Character requestBody;
    @Basic(optional = false)
    @Column(name = "DetailedTime")
    private boolean detailedTime;
    // Three separate required many-to-one links to Definition go through the Mime, ReportURL and
    // ActualURL columns. Each is written through the association itself, and one Definition row
    // may be referenced by many requests and by more than one of these columns.
    @JoinColumn(name = "Mime", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition mime;
    @JoinColumn(name = "ReportURL", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition reportURL;
    @JoinColumn(name = "ActualURL", referencedColumnName = "DefinitionID")
    @ManyToOne(optional = false)
    private Definition actualURL;
    // Read-only view of the key column: the stored DetailedElementID comes from the
    // detailedElementID field, not from this association.
    @JoinColumn(name = "DetailedElementID", referencedColumnName = "DetailedElementID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private DetailedElement detailedElement;
    // mappedBy puts the owning side in DetailedDuration's detailedTypeRequest field, so the join
    // column lives in that table. CascadeType.ALL carries persist, merge, remove, refresh and
    // detach from this request to its DetailedDuration.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "detailedTypeRequest")
    private DetailedDuration detailedDuration;

    public DetailedTypeRequest() {
    }

    public DetailedTypeRequest(Integer detailedElementID) {
        this.detailedElementID = detailedElementID;
    }

    // Covers the ID and the required scalars except requestHeaders and requestBody, and leaves all
    // associations null. The three Definition links and detailedElement are non-optional, so they
    // must be set before persisting.
    public DetailedTypeRequest(Integer detailedElementID, boolean success, int durationValue, int sizeValue, Character requestType, int responseCode, Character headersType, boolean detailedTime) {
        this.detailedElementID = detailedElementID;
        this.success = success;
        this.durationValue = durationValue;
        this.sizeValue = sizeValue;
        this.requestType = requestType;
        this.responseCode = responseCode;
        this.headersType = headersType;
        this.detailedTime = detailedTime;
    }

    public Integer getDetailedElementID() {
        return detailedElementID;
    }

    public void setDetailedElementID(Integer detailedElementID) {
        this.detailedElementID = detailedElementID;
    }

    // Returns the raw success flag, which is false when never set.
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

    public Character getRequestType() {
        return requestType;
    }

    public void setRequestType(Character requestType) {
        this.requestType = requestType;
    }

    public Character getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(Character requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public Character getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(Character requestBody) {
        this.requestBody = requestBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public Character getHeadersType() {
        return headersType;
    }

    public void setHeadersType(Character headersType) {
        this.headersType = headersType;
    }

    public boolean getDetailedTime() {
        return detailedTime;
    }

    public void setDetailedTime(boolean detailedTime) {
        this.detailedTime = detailedTime;
    }

    public Definition getMime() {
        return mime;
    }

    public void setMime(Definition mime) {
        this.mime = mime;
    }

    public Definition getReportURL() {
        return reportURL;
    }

    public void setReportURL(Definition reportURL) {
        this.reportURL = reportURL;
    }

    public Definition getActualURL() {
        return actualURL;
    }

    public void setActualURL(Definition actualURL) {
        this.actualURL = actualURL;
    }

    public DetailedElement getDetailedElement() {
        return detailedElement;
    }

    public void setDetailedElement(DetailedElement detailedElement) {
        this.detailedElement = detailedElement;
    }

    // May be null when no DetailedDuration references this request.
    public DetailedDuration getDetailedDuration() {
        return detailedDuration;
    }

    // Only changes the in-memory inverse side; the stored link comes from the DetailedDuration's
    // own reference to this request, so both sides should be set together.
    public void setDetailedDuration(DetailedDuration detailedDuration) {
        this.detailedDuration = detailedDuration;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Hash is the DetailedElementID's hash, for example 55 for ID 55, or 0 when unset.
        hash += (detailedElementID != null ? detailedElementID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DetailedTypeRequest)) {
            return false;
        }
        DetailedTypeRequest other = (DetailedTypeRequest) object;
        // Only detailedElementID is compared, so two requests with different response codes but
        // the same ID are equal.
        if ((this.detailedElementID == null && other.detailedElementID != null) || (this.detailedElementID != null && !this.detailedElementID.equals(other.detailedElementID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the DetailedElementID only, without touching the Definition or DetailedDuration
        // associations.
        return "com.peldaria.utp.persistence.entitites.DetailedTypeRequest[ detailedElementID=" + detailedElementID + " ]";
    }
    
}
