/*
 * Physical constants in SI units, used by the piston experiment for atom masses, atoms per
 * particle and speed distributions.
 */
package model.physics;

// Collection of physics constants
public class Constants {
    public static final double pi = 3.141593;
    public static final double kB = 1.380649e-23; // J/K
    public static final double R = 8.314463; // J/(mol*K)
    /**
     * Mass of one atomic mass unit in kilograms.
     */
    public static final double atomicUnit = 1.660539e-27;
    public static final double Na = 6.022141e23;
}
