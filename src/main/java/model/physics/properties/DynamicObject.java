/*
 * Declares a scalar getter getM and a get/set pair for the array value getV and setV.
 */
package model.physics.properties;

public interface DynamicObject {
	public double getM();
	public double[] getV();
	public void setV(double[] v);
}
