/*
 * Process-wide registry of Meter objects keyed by meter ID, reached through getInstance and filled
 * from a Meters XML element or by adding meters directly. Every access to the map happens while
 * the single ReentrantLock is held, and every write path rejects a change that would let two
 * different IDs share a MAC ID, throwing DuplicateMACException before the map is modified. A
 * thread interrupted while waiting for the lock gets its interrupt flag restored and the method's
 * default result (null, false, an empty collection or no change) instead of an exception.
 * Reentrancy matters because put and putAll call containsMACID and getMeterByMACID, which take the
 * lock again.
 */
package com.norritec.d7.soa.test;

import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.util.StringUtils;
import com.norritec.d7.soa.test.util.XMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MeterIndex {
    /**
     * Namespace for every element this package creates and for the QName of the BPELFault
     * wrappers.
     */
    public static final String METER_NS = "http://xmlns.vendor.example/sgg/test/Meters";
    private static final String METERS_ELEM_NAME = "Meters";
    
    /**
     * Not final because a forced reload in load swaps in a new map and puts the old one back on
     * failure; it is read or replaced only while metersLock is held.
     */
    private Map<String, Meter> meters;
    /**
     * Set by whichever load call wins the compareAndSet; cleared again only when that first load
     * fails or is interrupted.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private final Lock metersLock;

    /**
     * Protected so subclasses can build their own index; other callers share the holder's
     * instance.
     */
    protected MeterIndex() {
        meters = new HashMap<String, Meter>();
        metersLock = new ReentrantLock();
    }
    
    public static MeterIndex getInstance() {
        return ResourceHolder.instance;
    }

    public boolean isLoaded() {
        return loaded.get();
    }
    
    /**
     * Returns whether the index is loaded after the call. Nothing happens when it is already
     * loaded and forceReload is false, or when the element's local name is not Meters. Meter
     * children are parsed before the lock is taken, and a later child with the same ID replaces an
     * earlier one in the batch.
     */
    public boolean load(XMLElement element, boolean forceReload) throws DuplicateMACException {
        if (!loaded.get() || forceReload) {
            Map<String, Meter> loadedMeters = new HashMap<String, Meter>();
            if (element.getNodeLocalName().equals(MeterIndex.METERS_ELEM_NAME)) {
                NodeList meterNodeList = element.getChildNodes();
                for (int i = 0; i < meterNodeList.getLength(); i++) {
                    Node n = meterNodeList.item(i);
                    if (n.getNodeType() == Node.ELEMENT_NODE && n.getLocalName().equals(Meter.METER_ELEM_NAME)) {
                        XMLElement meterElement = (XMLElement)n;
                        Meter meter = new Meter(meterElement);
                        loadedMeters.put(meter.getId(), meter);
                    }
                }
                
                // Only the caller that flips loaded from false to true sees firstLoad; a
                // non-forced caller that loses this race discards the meters it parsed.
                boolean firstLoad = loaded.compareAndSet(false, true);
                if (firstLoad || forceReload) {
                    try {
                        metersLock.lockInterruptibly();
                        Map<String, Meter> previous = meters;
                        try {
                            // A forced reload checks the batch against an empty map, so the new
                            // set replaces the old contents instead of merging with them.
                            if (forceReload) {
                                meters = new HashMap<String, Meter>();
                            }                    
                            putAll(loadedMeters);
                        }
                        catch (DuplicateMACException e) {
                            // Puts back the map from before the call; loaded goes back to false
                            // only if this was the first load, so a failed first load can be
                            // retried, while a failed forced reload leaves it true.
                            meters = previous;
                            loaded.set(!firstLoad);
                            throw e;
                        }
                        finally {
                            metersLock.unlock();
                        }
                    } catch (InterruptedException e) {
                        // The interrupt comes before anything is stored, so the same loaded reset
                        // applies as for a duplicate.
                        loaded.set(!firstLoad);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        return loaded.get();
    }
    
    /**
     * Returns the meter previously stored under the same ID, or null when the ID was new or the
     * thread was interrupted.
     */
    public Meter addMeter(Meter meter) throws DuplicateMACException {
        return put(meter.getId(), meter);
    }
    
    /**
     * Meters sharing an ID in the list collapse to the last one before the batch is checked, and
     * then the whole batch is stored or none of it.
     */
    public void addMeters(List<Meter> meters) throws DuplicateMACException {
        Map<String, Meter> newMeters = new HashMap<String, Meter>();
        for (Meter meter : meters) {
            newMeters.put(meter.getId(), meter);
        }
        putAll(newMeters);
    }
    
    /**
     * Changes the MAC ID on the stored Meter object itself, so every holder of that reference sees
     * the change. Returns null when the ID is unknown or another meter already uses the MAC ID,
     * and the meter unchanged when the MAC ID is the same.
     */
    public Meter updateMACIDForMeter(String id, String macID) throws DuplicateMACException {
        Meter meter = null;
        try {
            metersLock.lockInterruptibly();
            try {
                if (!meters.containsKey(id)) {
                    // Fail
                }
                else {
                    Meter existing = meters.get(id);
                    if (existing.getMACID().equals(macID)) {
                        meter = existing;
                    }
                    else if (!containsMACID(macID)) {
                        meter = existing;
                        meter.setMACID(macID);
                    }
                }
            }
            finally {
                metersLock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return meter;
    }
    
    public Meter removeMeter(String meterID) {
        Meter meter = null;
        try {
            metersLock.lockInterruptibly();
            try {
                meter = meters.remove(meterID);
            }
            finally {
                metersLock.unlock();
            }            
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return meter;
    }
    
    public Meter getMeterByID(String meterID) {
        Meter meter = null;
        try {
            metersLock.lockInterruptibly();
            try {
                meter = meters.get(meterID);
            }
            finally {
                metersLock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return meter;
    }
    
    /**
     * Linear scan that returns the first match in HashMap iteration order, which is unspecified,
     * or null when nothing matches.
     */
    public Meter getMeterByMACID(String macID) {
        Meter matched = null;
        try {
            metersLock.lockInterruptibly();
            try {
                Iterator<Meter> iterator = meters.values().iterator();
                while (iterator.hasNext()){
                  Meter meter = iterator.next();
                  if (meter.getMACID().equals(macID)){
                    matched = meter;
                    break;
                  }
                }
            }
            finally {
                metersLock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return matched;
    }
    
    /**
     * Returns a new set, so later changes to the index do not show up in it.
     */
    public Set<String> getAllMACIDs() {
        Set<String> macs = new HashSet<String>();
      try {
        metersLock.lockInterruptibly();
        try {
          for (Meter meter : meters.values()) {
            macs.add(meter.getMACID());
          }
        }
        finally {
          metersLock.unlock();
        }
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      return macs;
    }

    /**
     * The pattern is compiled before locking, so an invalid expression throws
     * PatternSyntaxException without touching the lock. matches() needs the whole ID to match:
     * "M1.*" selects "M12" but "1" does not.
     */
    public List<Meter> getMetersByRegex(String regEx) {
        List<Meter> matched = new ArrayList<Meter>();
        Pattern pattern = Pattern.compile(regEx);
        try {
            metersLock.lockInterruptibly();
            try {
                for (Meter meter : meters.values()) {
                    Matcher matcher = pattern.matcher(meter.getId());
                    if (matcher.matches()) {
                        matched.add(meter);
                    }
                }
            }
            finally {
                metersLock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return matched;
    }
    
    public List<Meter> getGroupMeters(String groupName) {
        List<Meter> matched = new ArrayList<Meter>();
        // A blank group name returns an empty list without taking the lock.
        if (StringUtils.isNotBlank(groupName)) {
            try {
                metersLock.lockInterruptibly();
                try {
                    for (Meter meter : meters.values()) {
                        if (groupName.equals(meter.getGroupName())) {
                            matched.add(meter);
                        }
                    }
                } finally {
                    metersLock.unlock();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return matched;
    }

    public boolean hasID(String meterID) {
        boolean present = false;
        try {
            metersLock.lockInterruptibly();
            try {
                present = meters.containsKey(meterID);
            }
            finally {
                metersLock.unlock();
            }            
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return present;
    }
    
    /**
     * Locks through getMeterByMACID, so it works both with and without metersLock already held by
     * the caller.
     */
    public boolean containsMACID(String macID) {        
        return getMeterByMACID(macID) != null;
    }
    
    /**
     * Builds a new document whose root is a Meters element with one child per meter; if
     * interrupted before the lock is acquired, the element comes back empty.
     */
    public XMLElement toXML() throws BPELFault {
        try {
            XMLDocument metersDoc = XMLUtils.newDocument();
            XMLElement metersElement = (XMLElement)metersDoc.createElementNS(METER_NS, METERS_ELEM_NAME);
            metersDoc.appendChild(metersElement);
            
            try {
                metersLock.lockInterruptibly();
                try {
                    for (Meter meter : meters.values()) {
                        XMLElement meterElement = meter.toXML(metersDoc);
                        metersElement.appendChild(meterElement);
                    }
                }
                finally {
                    metersLock.unlock();
                }
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            
            return metersElement;
        }
        catch (ParserConfigurationException e) {
            throw new BPELFault (new QName (METER_NS, METERS_ELEM_NAME), e);
        }
    }
    
    /**
     * All-or-nothing batch insert. First every pair in the batch is compared, so IDs M1 and M2
     * both carrying MAC A1 throw with both meters. Then each entry is checked against the map as
     * it stood before the batch, and only if nothing fails are all entries stored with Map.putAll.
     */
    private void putAll(Map<String, Meter> newMeters) throws DuplicateMACException {
        // Integrity check first
        for (Meter meter : newMeters.values()) {
            String id = meter.getId();
            String macID = meter.getMACID();
            for (Meter meter2 : newMeters.values()) {
                if (!meter2.getId().equals(id) && meter2.getMACID().equals(macID)) {
                    throw new DuplicateMACException(meter, meter2);                    
                }
            }
        }
       
        try {
            metersLock.lockInterruptibly();
            try {
                for (Map.Entry<String, Meter> entry : newMeters.entrySet()) {
                    if (meters.containsKey(entry.getKey())) {
                        // Meter ID already exists in class.  Check to see if the MAC ID of the new Meter equals the MAC ID of the existing meter.
                        // If they are not the same, make sure the MAC ID is not used by any other Meter within the class
                        String newMACID = entry.getValue().getMACID();
                        Meter idMeter = meters.get(entry.getKey());
                        // An existing ID whose MAC ID is unchanged passes; otherwise the new MAC
                        // must not appear on any stored meter.
                        if (!idMeter.getMACID().equals(newMACID) && containsMACID(newMACID)) {
                            throw new DuplicateMACException (entry.getValue(), getMeterByMACID(newMACID));
                        }
                    }
                    else {
                        // Meter ID is new.  Make sure that new MAC ID not already used
                        String macID = entry.getValue().getMACID(); 
                        if (containsMACID(macID)){
                            Meter existingMeter = getMeterByMACID(macID);
                            throw new DuplicateMACException (entry.getValue(), existingMeter);
                        }
                    }
                }

                meters.putAll(newMeters);
            }
            finally {
                metersLock.unlock();
            }            
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Inserts or replaces one meter. Same ID and same MAC replaces directly; same ID with a new
     * MAC scans the other IDs for that MAC; a new ID fails if any stored meter has the MAC.
     * Returns the replaced meter or null.
     */
    private Meter put (String id, Meter meter) throws DuplicateMACException {
        Meter oldMeter = null;
        try {
            metersLock.lockInterruptibly();
            try {
                if (meters.containsKey(id)) {
                    // Meter ID already exists in class.  Check to see if the MAC ID of the new Meter equals the MAC ID of the existing meter.
                    // If they are not the same, make sure the MAC ID is not used by any other Meter within the class
                    Meter existingMeter = meters.get(id);
                    if (existingMeter.getMACID().equals(meter.getMACID())) {
                        // MeterID is already listed with the same MACID.  Replace existing value with new one.
                        oldMeter = meters.put(id, meter);
                    }
                    else {
                        String macID = meter.getMACID();
                        for (Meter listedMeter : meters.values()) {
                            if (!listedMeter.getId().equals(id) && macID.equals(listedMeter.getMACID())) {
                                throw new DuplicateMACException(meter, listedMeter);                    
                            }
                        }

                        // MACID not used by any other meters.  Add new one.
                        oldMeter = meters.put(id, meter);
                    }
                }
                else {
                    // Meter ID is new.  Make sure that new MAC ID not already used
                    if (containsMACID(meter.getMACID())){
                        Meter existingMeter = getMeterByMACID(meter.getMACID());
                        throw new DuplicateMACException (meter, existingMeter);
                    }
                    
                    // No matching MAC IDs found.  OK to add the new entry.
                    oldMeter = meters.put(id, meter);
                }
            }
            finally {
                metersLock.unlock();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return oldMeter;
    }
    
    /**
     * Initialization-on-demand holder: the JVM creates the single instance when getInstance first
     * touches this class.
     */
    private static class ResourceHolder {
        public static final MeterIndex instance = new MeterIndex();
    }    
}
