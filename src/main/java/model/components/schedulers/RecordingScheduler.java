/*
 * At one simulation step, computed from its time, sets the global Settings flags that switch heat
 * and work recording on or off.
 */
package model.components.schedulers;

import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.gui.components.MainStageController;

public class RecordingScheduler extends Scheduler<ExperimentSimplePiston>{

    private final boolean recordHeat;
    private final boolean recordWork;

    public RecordingScheduler(boolean recordHeatIn, boolean recordWorkIn, double timeIn, MainStageController overlordIn){
        super();
        this.type = "Recording";

        this.recordHeat = recordHeatIn;
        this.recordWork = recordWorkIn;

        this.time = timeIn;

        this.overlord = overlordIn;
    }

    @Override
    public void update(double timeIn) {

        // The time becomes a truncated step index and must equal the current step exactly; for
        // example 2 s of a 10 s run with 1000 steps matches only step 200. hasFired is not used.
        boolean timeForChange = ((int)(this.time / Settings.totalTime * Settings.numberOfTimeSteps) == (int)timeIn);

        if (timeForChange) {

            Settings.recordHeat = this.recordHeat;
            Settings.recordWork = this.recordWork;
        }
    }

}
