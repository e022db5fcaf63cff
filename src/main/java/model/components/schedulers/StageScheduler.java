package model.components.schedulers;

import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.gui.components.MainStageController;

/**
 * A simple scheduler used for scheduling stages of the experiment; resets the current work and heat when a stage starts
 */
public class StageScheduler extends Scheduler<ExperimentSimplePiston> {
    private final String stage;

    private final int firstStepID;
    private final int lastStepId;

    public double timeStop;

    /**
     *
     * @param stageIn : name of the stage
     * @param timeStart : time when this stage should start
     * @param timeStop : time when this stage should end
     * @param overlordIn : controller (mostly used for accessing experiment)
     */
    public StageScheduler(String stageIn, double timeStart, double timeStop, MainStageController overlordIn) {
        super();
        this.type = "Stage";
        this.stage = stageIn;

        this.timeStop = timeStop;
        this.time = timeStart;

        this.overlord = overlordIn;

        // Step indices come from truncation, the same as in the other schedulers.
        this.firstStepID = (int) (timeStart / Settings.totalTime * Settings.numberOfTimeSteps);
        this.lastStepId = (int) (timeStop / Settings.totalTime * Settings.numberOfTimeSteps);

    }

    @Override
    public String toString() {
        return this.stage;
    }

    public double getTimeStop() {
        return this.timeStop;
    }

    @Override
    public void update(double timeIn) {

        int stepID = (int)timeIn;

        // Active on the half-open range from firstStepID up to lastStepId; hasFired stays true
        // once set.
        if (stepID < this.lastStepId && stepID >= this.firstStepID) {
            this.isActive = true;
            this.hasFired = true;
        } else {
            this.isActive = false;
        }

        // Starting the stage zeroes the current work and heat. This happens on every call with
        // exactly this step, and only then.
        if (stepID == this.firstStepID) {
            this.overlord.getExperiment().stage = this.stage;

            this.overlord.getExperiment().getRecorder().workCurrent = 0.0;
            this.overlord.getExperiment().getRecorder().heatCurrent =0.0;
        }
    }
}
