/*
 * Compares the time needed to draw 100 million normally distributed numbers from java.util.Random
 * against UtilsMaths.nextNorm. It prints the elapsed milliseconds of each loop.
 */
package tests;

import java.util.Random;

import model.physics.core.UtilsMaths;

public class RandomNumberPerformanceTest {
	public static void main(String[] args) {
		System.out.println("TESTING GAUSSIAN");
		long sum = 0;
		Random r = new Random();
		long timeStart = System.currentTimeMillis();
		for(int n=0;n<100000000;n++)
		{
			// The compound += narrows each double draw to long, truncating it toward zero.
			sum += r.nextGaussian();
		}
		System.out.println("Total time: "+(System.currentTimeMillis()-timeStart));
		
		sum = 0;
		timeStart = System.currentTimeMillis();
		for(int n=0;n<100000000;n++)
		{

			sum += UtilsMaths.nextNorm();
		}
		System.out.println("Total time: "+(System.currentTimeMillis()-timeStart));
	}
}
