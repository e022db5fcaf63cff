/*
 * Changes the experiment's pressure over a window of simulation steps, which are computed from the
 * start and stop times at construction. Without a smooth transition, it sets the target once at
 * the first step. With one, it records the pressure at the first step and eases toward the target
 * along a quadratic curve that reaches it after three quarters of the window, then leaves the
 * pressure alone.
 */
package model.components.schedulers;

import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.gui.components.MainStageController;

public class PressureScheduler extends Scheduler<ExperimentSimplePiston>{


    private double initialPressure;

    private final double targetPressure;
    private final boolean smoothTransition;

    private final int firstStepID;
    private final int lastStepID;

    public PressureScheduler(String name, double targetPressureIn, double timeStartIn, double timeStopIn, MainStageController overlordIn, boolean smoothTransitionIn){
        super();
        this.type = "Pressure";
        this.name = name;

        this.targetPressure = targetPressureIn;
        this.overlord = overlordIn;
        this.smoothTransition = smoothTransitionIn;

        // Times become truncated step indices; for example a 10 s run with 1000 steps turns a 2 s
        // start into step 200.
        this.firstStepID = (int)(timeStartIn / Settings.totalTime * Settings.numberOfTimeSteps);
        this.lastStepID = (int)(timeStopIn / Settings.totalTime * Settings.numberOfTimeSteps);
    }

    public double getTargetPressure() {
        return targetPressure;
    }

    @Override
    public String toString() {
        // The initial pressure is recorded only at the first step of a smooth transition, so
        // before that the text shows a question mark.
        if (initialPressure > 0) {
        return   String.format("%s/Pressure Scheduler: %.2f -> %.2f Pa",
                this.name, this.initialPressure, this.targetPressure);
        } else {
            return   String.format("%s/Pressure Scheduler: ? -> %.2f Pa",
                this.name, this.targetPressure);
        }
    }

    @Override
    public void update(double timeIn) {

        // timeIn is a step index; truncation matches it against the stored step IDs.
        int stepID = (int) timeIn;

        // The strict comparison marks the scheduler as fired only after its first step has passed.
        if(timeIn > this.firstStepID)
            this.hasFired = true;

        // This path returns before isActive is set, so an abrupt scheduler never reports itself
        // active.
        if(!this.smoothTransition){
            if(this.firstStepID == stepID)
                this.overlord.getExperiment().pressure = this.targetPressure;
            return;
        }

        if(this.firstStepID == stepID)
        this.initialPressure = this.overlord.getExperiment().pressure;

        this.isActive = this.firstStepID <= stepID && this.lastStepID >= stepID;

        // change pressure only if is scheduler active
        if (this.isActive && stepID - this.firstStepID <= 0.75 * (this.lastStepID - this.firstStepID)) {

            // With steps 200 to 600 the ramp spans 300 steps; at step 350 the factor is 1 -
            // 150/300 = 0.5, squared to 0.25, so the pressure is 25% of the way back from the
            // target toward the initial value. From step 500 on, the ramp condition fails. A
            // zero-length window sets the target at once.
            double tmpCoef = this.lastStepID > this.firstStepID ? 1 - (stepID - this.firstStepID) / (0.75*(lastStepID - this.firstStepID)) : 0;
            this.overlord.getExperiment().pressure = this.targetPressure - (targetPressure - this.initialPressure) * tmpCoef*tmpCoef;
        }
    }
}
