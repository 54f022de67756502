/*
 * Maps the DetailedDuration table, which holds four required integer timings (connecting, sending,
 * waiting, receiving) for one DetailedTypeRequest. It shares its primary key with that request,
 * because the DetailedElementID column is both the ID and the join column. Equality and hashing
 * use that ID alone.
 */
package com.peldaria.utp.persistence.entitites;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "DetailedDuration")
@XmlRootElement
@NamedQueries({
    // Each finder matches one column exactly; the timing finders can return many rows because
    // those values are not keys.
    @NamedQuery(name = "DetailedDuration.findAll", query = "SELECT d FROM DetailedDuration d"),
    @NamedQuery(name = "DetailedDuration.findByDetailedElementID", query = "SELECT d FROM DetailedDuration d WHERE d.detailedElementID = :detailedElementID"),
    @NamedQuery(name = "DetailedDuration.findByConnecting", query = "SELECT d FROM DetailedDuration d WHERE d.connecting = :connecting"),
    @NamedQuery(name = "DetailedDuration.findBySending", query = "SELECT d FROM DetailedDuration d WHERE d.sending = :sending"),
    @NamedQuery(name = "DetailedDuration.findByWaiting", query = "SELECT d FROM DetailedDuration d WHERE d.waiting = :waiting"),
    @NamedQuery(name = "DetailedDuration.findByReceiving", query = "SELECT d FROM DetailedDuration d WHERE d.receiving = :receiving")})
public class DetailedDuration implements Serializable {
    private static final long serialVersionUID = 1L;
    // No generator is declared, so this ID must be given the related request's key before
    // persisting. This field is the only one that writes the DetailedElementID column.
    @Id
    @Basic(optional = false)
    @Column(name = "DetailedElementID")
    private Integer detailedElementID;
    // Primitive and non-optional, so an instance from the one-argument constructor stores 0 for
    // each timing unless a setter is called.
    @Basic(optional = false)
    @Column(name = "Connecting")
    private int connecting;
    @Basic(optional = false)
    @Column(name = "Sending")
    private int sending;
    @Basic(optional = false)
    @Column(name = "Waiting")
    private int waiting;
    @Basic(optional = false)
    @Column(name = "Receiving")
    private int receiving;
    // The join is read-only because insertable and updatable are false. Setting
    // detailedTypeRequest does not write the column, so detailedElementID must match the request's
    // key. optional=false marks the request as required.
    @JoinColumn(name = "DetailedElementID", referencedColumnName = "DetailedElementID", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private DetailedTypeRequest detailedTypeRequest;

    public DetailedDuration() {
    }

    public DetailedDuration(Integer detailedElementID) {
        this.detailedElementID = detailedElementID;
    }

    public DetailedDuration(Integer detailedElementID, int connecting, int sending, int waiting, int receiving) {
        this.detailedElementID = detailedElementID;
        this.connecting = connecting;
        this.sending = sending;
        this.waiting = waiting;
        this.receiving = receiving;
    }

    public Integer getDetailedElementID() {
        return detailedElementID;
    }

    public void setDetailedElementID(Integer detailedElementID) {
        this.detailedElementID = detailedElementID;
    }

    public int getConnecting() {
        return connecting;
    }

    public void setConnecting(int connecting) {
        this.connecting = connecting;
    }

    public int getSending() {
        return sending;
    }

    public void setSending(int sending) {
        this.sending = sending;
    }

    public int getWaiting() {
        return waiting;
    }

    public void setWaiting(int waiting) {
        this.waiting = waiting;
    }

    public int getReceiving() {
        return receiving;
    }

    public void setReceiving(int receiving) {
        this.receiving = receiving;
    }

    public DetailedTypeRequest getDetailedTypeRequest() {
        return detailedTypeRequest;
    }

    public void setDetailedTypeRequest(DetailedTypeRequest detailedTypeRequest) {
        this.detailedTypeRequest = detailedTypeRequest;
    }

    // The hash is the ID value, for example 17 for ID 17, or 0 while the ID is null.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (detailedElementID != null ? detailedElementID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DetailedDuration)) {
            return false;
        }
        DetailedDuration other = (DetailedDuration) object;
        // True when both IDs are equal or both are null. For example, 4 and 4 match, while 4 and
        // null fail the second clause.
        if ((this.detailedElementID == null && other.detailedElementID != null) || (this.detailedElementID != null && !this.detailedElementID.equals(other.detailedElementID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the ID, so no relation is loaded for logging.
        return "com.peldaria.utp.persistence.entitites.DetailedDuration[ detailedElementID=" + detailedElementID + " ]";
    }
    
}
