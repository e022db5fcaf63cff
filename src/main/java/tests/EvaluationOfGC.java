package tests;

import model.components.basic.Particle;

/**
 * Allocates a large number of particles and prints memory usage to observe garbage collection.
 */
public class EvaluationOfGC {
	public static void main(String[] args) {
		double sum=0;
		Runtime runtime=Runtime.getRuntime();
		// Each particle is unreachable after its iteration, so memory should be reclaimed while
		// the loop runs.
		for(int n=0;n<10000000;n++) {

				Particle p = new Particle(Math.random(), 10.0, 2.0, new double[] {1.0,1.0,1.0}, new double[] {2.0,1.0,1.0});
				// Accumulating a value from every particle keeps its creation from being treated
				// as unused work.
				sum+=p.getMAtomic();
			// Prints free and total heap every million iterations, starting at n = 0, so ten lines
			// in all.
			if(n%1000000==0) System.out.println(runtime.freeMemory() + " " + runtime.totalMemory());
			
		}
		System.out.println(sum);
	}
}
