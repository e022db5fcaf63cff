/*
 * When the simulation time first reaches the scheduled time, sets the heating switch in Settings,
 * the experiment's heater temperature and its heater rate. It then marks itself fired, so later
 * updates do nothing.
 */
package model.components.schedulers;

import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.gui.components.MainStageController;

public class TemperatureScheduler extends Scheduler<ExperimentSimplePiston>{

    private final boolean allowHeating;

    private final double targetTemperature;
    private final double newRate;

    public TemperatureScheduler(String name, boolean allowHeating, double targetTemperature, double newRate, double time, MainStageController overlordIn){
        super();
        this.type = "Temperature";
        this.name = name;

        this.allowHeating = allowHeating;

        this.targetTemperature = targetTemperature;
        this.newRate = newRate;

        this.time = time;

        this.overlord = overlordIn;
    }

    @Override
    public String toString() {

                return  String.format("%s/Temperature Scheduler: T = %.2f K, t=%.2f s.",
                        this.name, this.targetTemperature, this.time);
    }

    public boolean isHeatingAllowed() {
        return this.allowHeating;
    }

    public double getTemperature() {
        return this.targetTemperature;
    }

    @Override
    public void update(double timeIn) {

        // The step index is converted back to seconds; for example step 300 of 1000 in a 10 s run
        // is 3.0 s.
        double timeForChange = (timeIn / Settings.numberOfTimeSteps * Settings.totalTime);

        // Because the check is at least rather than equal, a step that jumps past the exact time
        // still triggers on the next update.
        if (!this.hasFired && timeForChange >= this.time ) { // !!!ONLY if has not fired (i.e. its first update call
            // This global flag also decides whether heater walls draw their temperature-colored
            // strip.
            Settings.allowHeating = allowHeating;
            this.overlord.getExperiment().setTempHeater(this.targetTemperature);
            this.overlord.getExperiment().heaterParameter = this.newRate;
            this.hasFired = true;
        }
    }
}
