/* Stand-in for the grid platform's container: holds the processing-unit instances the manager places on it (see README). */
package com.mileren.standin;

import java.util.ArrayList;
import java.util.List;

import com.mileren.grid.gsc.GSC;

import net.jini.id.Uuid;

import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.provision.ServiceBeanInstantiator;
import org.jini.rio.core.provision.ServiceRecord;
import org.jini.rio.cybernode.Cybernode;
import org.jini.rio.cybernode.CybernodeAdmin;

class Container extends ServiceBase implements GSC, Cybernode, CybernodeAdmin, ServiceBeanInstantiator {
    final List<PUInstance> instances = new ArrayList<>();

    public Uuid getInstantiatorUuid() {
        return uuid;
    }

    public ServiceRecord[] getServiceRecords(int type) {
        synchronized (instances) {
            List<ServiceRecord> records = new ArrayList<>();
            for (PUInstance instance : instances)
                records.add(instance.record());
            return records.toArray(new ServiceRecord[0]);
        }
    }

    @Override
    List<PUInstance> processingUnits() {
        synchronized (instances) {
            return new ArrayList<>(instances);
        }
    }

    /** Whether this container may run one more instance of the element, within its limit per VM. */
    boolean canTake(ServiceElement element) {
        int max = element.getMaxInstancesPerVM();
        return max <= 0 || count(element) < max;
    }

    int count(Object element) {
        synchronized (instances) {
            int n = 0;
            for (PUInstance instance : instances)
                n += element == null || instance.element.equals(element) ? 1 : 0;
            return n;
        }
    }
}
