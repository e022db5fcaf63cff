package model.components.schedulers;

import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.gui.components.MainStageController;

public class PistonScheduler extends Scheduler<ExperimentSimplePiston>{

    private final int pistonMode;

    private final double targetVolume;

    /**
     * @param name : name of scheduler
     * @param pistonMode : piston mode set on the experiment
     * @param targetVolume : target volume of piston
     * @param startTime : time when we start incrementing volume
     * @param overlordIn : access to controller
     */
    public PistonScheduler(String name, int pistonMode, double targetVolume, double startTime, MainStageController overlordIn){
        super();
        this.type = "Piston";
        this.name = name;

        this.pistonMode = pistonMode;
        this.targetVolume = targetVolume;

        // Start time in seconds, which update compares with simulated time.
        this.time = startTime;

        this.overlord = overlordIn;
    }

    @Override
    public String toString() {
        // Always empty, whatever the name.
        return  "";
    }

    public int getPistonMode() {
        return pistonMode;
    }

    public double getTargetVolume() {
        return targetVolume;
    }

    @Override
    public void update(double iterationID) {

        // Turns the step index into seconds. For example, step 500 of 1000 steps over 2 s gives 1
        // s.
        double iterationTime = iterationID / Settings.numberOfTimeSteps * Settings.totalTime;



        // Applies the mode and target once, on the first update at or after the start time. Later
        // calls change nothing, so values set afterwards are not overwritten.
        if (!hasFired && iterationTime >= time) { // !!!ONLY if has not fired (i.e. its first update call
            this.overlord.getExperiment().pistonMode = this.pistonMode;
            this.overlord.getExperiment().targetVolume = this.targetVolume;
            hasFired = true;
        }
    }
}
