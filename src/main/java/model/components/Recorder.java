/*
 * Holds simulation measurements in public fields that other code writes directly, and turns them
 * into a labelled map for display. It has no position, drawing, per-step update or XML form of its
 * own; those overrides return null or do nothing.
 */
package model.components;

import java.awt.Graphics2D;
import java.util.HashMap;

import model.components.core.VTLComponent;

public class Recorder extends VTLComponent {
    /**
     * Plain public values set from outside; nothing in this class computes or changes them, so
     * they hold whatever was last written.
     */
    public double tempParticles, tempHeaters, internalPressure, externalPressure, pVnRT,
            Volume, numberMoles, deltaHeatIntoSystem, totalHeatIntoSystem, deltaWorkBySystem,
            totalWorkBySystem, internalEnergy, pistonVelocity, totalEnergy,
            averageVelocity, stdVelocity, maxVelocity, energyChangeCollision, particlesTooFast, numPistonColisions, totalNumCollisions,
            cpuTotalTime, cpuSimulationStepsPerSecond, simulationTime,
            heatForEfficiency, workForEfficiency, heatCurrent, workCurrent, QOverT;
    /**
     * Name of the current stage, handed back unchanged by getCurrentStage and null until something
     * assigns it.
     */
    public String currentStage;

    public Recorder() {
    }

    @Override
    public double[] getPosition() {
        return null;
    }

    @Override
    public void draw(Graphics2D context) {

    }

    @Override
    public void update(double dt) {

    }

    @Override
    public HashMap<String, Double> getState() {
        // Builds a fresh map on each call through an anonymous HashMap subclass with an instance
        // initializer, so the values are a snapshot of the fields at call time. HashMap keeps no
        // insertion order, so the order of the puts below does not fix the order a reader sees.
        // Each key carries its unit in brackets.
        return new HashMap<>() {{
            put("Volume [m^3]", Volume);
            put("Heat for Efficiency [J]", heatForEfficiency);
            put("Work for Efficiency [J]", workForEfficiency);
            put("Heat during Current Stage [J]", heatCurrent);
            put("Work during Current Stage [J]", workCurrent);
            put("Average Temperature Particles [K]", tempParticles);
            put("Temperature Heaters [K]", tempHeaters);
            put("Internal Pressure (total) [Pa]", internalPressure);
            put("External Pressure [Pa]", externalPressure);
            put("Piston Velocity [m/s]", pistonVelocity);
            put("Internal Energy [J]", internalEnergy);
            put("Heat Change rate [1/s]", deltaHeatIntoSystem);
            put("Total Heat into System [J]", totalHeatIntoSystem);
            put("Work rate [W]", deltaWorkBySystem);
            put("Total Work by System [J]", totalWorkBySystem);
            put("pV/nRT", pVnRT);
            put("Heat/Temperature [J/K]", QOverT);
            put("Total Energy [J]", totalEnergy);
            put("Particle Velocity (avg) [m/s]", averageVelocity);
            put("Particle Velocity (std) [m/s]", stdVelocity);
            put("Particle Velocity (max) [m/s]", maxVelocity);
            put("# of particles moving too fast", particlesTooFast);
            put("# piston collisions", numPistonColisions);
            put("# collisions", totalNumCollisions);
            put("# simulation steps / CPU time [1/s]", cpuSimulationStepsPerSecond);
            put("CPU total time [s]", cpuTotalTime);
            put("Simulation time [s]", simulationTime);
        }};
    }

    /**
     * Returns the stage string that was last assigned to the public field.
     */
    public String getCurrentStage() {
        return currentStage;
    }

    @Override
    public String toXML() {
        return null;
    }

    @Override
    public VTLComponent fromXML(String XMLString) {
        return null;
    }
}
