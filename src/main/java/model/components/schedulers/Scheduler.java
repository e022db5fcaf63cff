package model.components.schedulers;

import visualization.gui.components.MainStageController;

/**
 * A simple object used as a timelike plan for simulation actions (such as changing experiment variables at certain points in time).
 */
public abstract class Scheduler<T>{
    /**
     * These fields are package-private and are set directly by subclass constructors.
     */
    MainStageController overlord;
    /**
     * Start time in seconds for subclasses that compare against it; some convert it to a step
     * index instead.
     */
    double time;

    boolean isActive=false;
    boolean hasFired=false;

    String type;
    String name;

    // Each descendant scheduler will implement this
    public abstract void update(double timeIn);


    public boolean isIsActive() {
        return this.isActive;
    }

    public boolean isHasFired() {
        return this.hasFired;
    }

    public String getType() {
        return this.type;
    }

    public double getTime() {
        return this.time;
    }
}
