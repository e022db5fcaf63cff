package model.physics.core;

import java.util.Random;

import model.physics.properties.DynamicObject;

/**
 * Static mathematical helpers of the physics engine: random numbers drawn from one shared source and basic vector
 * operations.
 */
public class UtilsMaths {

    /**
     * The one random source of the physics engine.
     */
    private static final Random random = new Random();

    /**
     * @param n upper bound (exclusive)
     * @return uniformly distributed integer in 0..n-1
     */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    /**
     * @return uniformly distributed number in the open interval (0,1)
     */
    public static double nextUni() {
        double u;
        do {
            u = random.nextDouble();
        } while (u == 0);
        return u;
    }

    /**
     * @return one standard normal value
     */
    public static double nextNorm() {
        return random.nextGaussian();
    }

    /**
     * @param n number of values
     * @return n standard normal values
     */
    public static double[] nextNorm(int n) {
        double[] out = new double[n];
        for (int i = 0; i < n; i++) {
            out[i] = nextNorm();
        }
        return out;
    }

    /**
     * @return new vector of unit length in the direction of v
     */
    public static double[] normalizeVector(double[] v) {
        return productScalarVector(1.0 / Math.sqrt(squaredNorm(v)), v);
    }

    /**
     * @return new vector a*v
     */
    public static double[] productScalarVector(double a, double[] v) {
        double[] out = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            out[i] = a * v[i];
        }
        return out;
    }

    /**
     * @return |v|^2
     */
    public static double squaredNorm(double[] v) {
        double sum = 0;
        for (double x : v) {
            sum += x * x;
        }
        return sum;
    }

    /**
     * @return kinetic energy 1/2*m*|v|^2 of the object in [J]
     */
    public static double getKineticEnergy(DynamicObject object) {
        return 0.5 * object.getM() * squaredNorm(object.getV());
    }
}
