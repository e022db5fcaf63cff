package model.components.core;

import java.awt.Graphics2D;
import java.util.HashMap;

/**
 * Basic abstract superclass for all Physical components used in the simulation.
 * In theory, it should never be instantiated as implementations of it's abstract methods should be derived from it's subclasses (i.e. Particle or Walls etc...)
 */
public abstract class VTLComponent {
    /**
        * Indices for simulation Volume end points in pos (Array represent volume size -> 2d/3d affected)
     */
    public static final int x1 = 0;
    public static final int y1 = 1;
    public static final int z1 = 2;

    /**
     * Each second-corner index is its first-corner index plus 3. Code such as pos[3] - pos[0]
     * relies on this to get sizes.
     */
    public static final int x2 = 3;
    public static final int y2 = 4;
    public static final int z2 = 5;


    /**
     * Indices for 3D vectors (v) used in the simulation(Array represent volume size -> 2d/3d affected)
     */
    public static final int X = 0;
    public static final int Y = 1;
    public static final int Z = 2;

    // enums for directions -> the numbers can repeatably be assigned to different directions
    // but in one context only one assignment is allowed (e.g.: [0]->[left] can AND must not
    // be re-assigned to [0]->[X])

    public static final int left = 0;
    public static final int bottom = 1;
    public static final int front = 2;
    public static final int right = 3;
    public static final int top = 4;
    public static final int back = 5;

    /**
     * Starts empty, so toString falls back to the default Object text until a non-empty name is
     * set.
     */
    private String name = "";
    public String type;

    public void setName(String s){
        this.name = s;
    }
    public String getName(){
        return this.name;
    }

    public abstract void draw(Graphics2D context);

    public abstract String toXML();

    public abstract VTLComponent fromXML(String XMLString);

    public abstract void update(double dt);

    public abstract HashMap<String, Double> getState();

    public abstract double[] getPosition();

    @Override
    public String toString(){
        // Only a non-empty name is used; setting "" brings back the default text.
        if(name.length()>0)
            return name;
        return super.toString();
    }

}
