package visualization.snapshots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import model.components.Recorder;
import model.experiment.ExperimentSimplePiston;

/**Class used for saving and averaging of experiment state data. Used in the looping phase of experiment. */
public class ExperimentSnapshot {
	
	private final HashMap<String,Double> experimentState;
	private final HashMap<String, double[]> experimentDistributions;
	private final String experimentStage;
	
	//Static names for distributions.
	public static final String EXPERIMENTAL_MB_DISTR = "Experimental Maxwell Boltzmann Distribution";
	public static final String IDEAL_MB_DISTR = "Ideal Maxwell Boltzmann Distribution";
	
	/**Create new experiment state snapshot with given snapshot values.*/
	public ExperimentSnapshot(ExperimentSimplePiston e) {
		
		//get state of experiment recorded before this snapshot was created
		Recorder reader = e.getRecorder();
		
		//get stage
		experimentStage = reader.getCurrentStage();
		//get experiment quantities and state
		experimentState = reader.getState();
		//get experiment distributions
		experimentDistributions = e.getDistributions();
		
	}
	
	/**Create an average snapshot from a list of snapshots. State and distributions are average values of all given snapshots. Stage parameter is taken from first element of ArrayList.*/
	public ExperimentSnapshot(ArrayList<ExperimentSnapshot> snapshotListTemporaryIn) {
		//get stage from first ExperimentSnapshot
		experimentStage = snapshotListTemporaryIn.get(0).experimentStage;
		//get state from first ExperimentSnapshot
		experimentState = snapshotListTemporaryIn.get(0).getState();
		
		// experimentState is the first snapshot's own map, so averaging overwrites that snapshot's
		// values in place. The list must be non-empty, and every snapshot must hold each key of
		// the first, or unboxing null throws.
		for (String key : experimentState.keySet()){
			
			double averageState  = 0;
			for(ExperimentSnapshot snapshotTemporary : snapshotListTemporaryIn) {
				averageState += snapshotTemporary.getState().get(key);
			}
			// Plain mean, e.g. values 2, 4 and 6 over three snapshots give 4.
			averageState /= snapshotListTemporaryIn.size();
			
			experimentState.replace(key , averageState);
			
		}
		
		//copy distributions from first element because we now average them 
		String key = EXPERIMENTAL_MB_DISTR; 
		//first compute maximum size of all experimental MB distributions
		int maxNumberOfBins = 0;
		for(int n=0; n < snapshotListTemporaryIn.size(); n++) {
			double[] distr = snapshotListTemporaryIn.get(n).getDistributions().get(key);
			if (distr.length > maxNumberOfBins) maxNumberOfBins = distr.length;
		}
		//average over all experiment bins and fill result into averageDistribution array
		double[] averageDistribution = new double[maxNumberOfBins];
		// Distributions may differ in length; a snapshot shorter than bin n adds nothing but still
		// counts in the divisor, e.g. bin values 6 and missing give 3.
		for (int n=0; n<maxNumberOfBins; n++) {
			double averageDistributionEntry = 0;
			for(ExperimentSnapshot snapshotTemporary : snapshotListTemporaryIn){
				if(n < snapshotTemporary.getDistributions().get(key).length)
					averageDistributionEntry += snapshotTemporary.getDistributions().get(key)[n];
				}
			averageDistribution[n] = averageDistributionEntry / snapshotListTemporaryIn.size();
			}
		
		// Same map as the first snapshot's, so the averaged experimental distribution also
		// replaces that snapshot's array; the ideal one stays as in the first snapshot.
		experimentDistributions = snapshotListTemporaryIn.get(0).getDistributions();
		//replace the Experimental distribution in distributions map with averagedDistribution array. Ideal distribution should not have changed.
		experimentDistributions.replace(key, averageDistribution);
		
	}
	
	public String getCurrentStage() {
		return experimentStage;
	}
	
	public HashMap<String, Double> getState() {
		return experimentState;
	}
	
	public HashMap<String, double[]> getDistributions() {
		return experimentDistributions;
	}
	
	/**Method returns names of all parameters stored in this snapshot, except the simulation time. Parameters are returned inside of TreeSet to have them sorted in alphabetical order. */ 
	public Set<String> getParameterNames (){
		TreeSet<String> tmp = new TreeSet<String>(getState().keySet());
		// Simulation time is kept in the state map but left out of the returned names.
		tmp.remove("Simulation time [s]");
		return tmp;
	}
	
	
	
}
