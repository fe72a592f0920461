/*
 * Holds one shared, lazily created instance with three lists read by index, where indexOfName
 * gives a position meant for getLabel and getValue.
 */
package com.teltario.engine;

import java.util.ArrayList;

/** @noinspection AlibabaSingletonConstructor*/
public class TrafficData {
    private TrafficData() {
    }

    private static TrafficData instance = null;

    public static TrafficData getInstance() {
        // The instance is created under the class lock, with a second null check so threads that
        // wait on the lock reuse the one already built.
        if (instance == null) {
            synchronized (TrafficData.class) {
                if (instance == null) {
                    instance = new TrafficData();
                }
            }
        }
        return instance;
    }
    /**
     * Parallel lists: entry i of names, values and labels describe the same item.
     */
    ArrayList names = new ArrayList();
    ArrayList values = new ArrayList();
    ArrayList labels = new ArrayList();

    public String getLabel(int index) {
        return (String) labels.get(index);
    }

    public String getValue(int index) {
        return (String) values.get(index);
    }

    public int indexOfName(String label) {
        return names.indexOf(label);
    }

}
