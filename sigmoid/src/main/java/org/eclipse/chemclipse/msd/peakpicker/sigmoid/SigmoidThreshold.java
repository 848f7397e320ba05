package org.eclipse.chemclipse.msd.peakpicker.sigmoid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.chemclipse.msd.peakpicker.sigmoid.settings.SigmoidThresholdPeakPickerFilterSettings;

/**
 * Sigmoid threshold peak picking.
 * <p>
 * A local maximum is picked if its height above the baseline exceeds a sigmoid
 * threshold plus a multiple of the noise. The sigmoid is scaled relative to the
 * mean height of the most intense local maxima. The criticalScaling of a local
 * maximum is the largest scaling factor at which it is still picked.
 * <p>
 * If a number of peaks is requested, the scaling factor is taken from the
 * criticalScaling of the first candidate that is no longer picked.
 */
public final class SigmoidThreshold {

	private static final int IGNORED_MOST_INTENSE = 3;
	private static final int AVERAGED_MOST_INTENSE = 13;

	public record PickedPeak(int index, double threshold) {

	}

	public record Result(List<PickedPeak> peaks, double scalingFactor) {

	}

	private SigmoidThreshold() {
	}

	public static Result pick(double[] mz, double[] intensity, double[] baseline, double[] noise, SigmoidThresholdPeakPickerFilterSettings settings) {

		int[] maxima = localMaxima(mz, intensity, settings.getStartMZ(), settings.getStopMZ(), settings.getResolution());
		/*
		 * Height of the sigmoid before scaling, derived from the local maxima above the baseline
		 */
		double heightNorm = meanIntensity(Arrays.stream(maxima).mapToDouble(index -> intensity[index] - baseline[index]).toArray());
		// With no local maxima, or none standing above the baseline on average, every ratio below
		// would be undefined, so nothing is picked and the configured scaling factor is reported
		// unchanged.
		if(heightNorm <= 0.0) {
			return new Result(List.of(), settings.getScalingFactor());
		}
		List<Candidate> candidates = new ArrayList<>();
		for(int index : maxima) {
			// Height left after subtracting baseline and the noise margin; only a positive
			// remainder can ever exceed a non-negative scaled sigmoid.
			double threshold = intensity[index] - baseline[index] - settings.getNoiseFactor() * noise[index];
			if(threshold > 0.0) {
				double sigmoid = heightNorm * sigmoid(mz[index], settings.getCenterMZ(), settings.getSlope());
				// criticalScaling is remaining height divided by the unscaled sigmoid, e.g. 300 /
				// 200 = 1.5 is the largest factor still picking this maximum.
				candidates.add(new Candidate(index, threshold / sigmoid, sigmoid));
			}
		}
		double scalingFactor = settings.getScalingFactor();
		int numberOfPeaks = settings.getNumberOfPeaks();
		if(numberOfPeaks > 0) {
			// Sorting by criticalScaling descending puts the peaks that survive the largest
			// scaling first; the candidate at position numberOfPeaks is the first one dropped, and
			// its criticalScaling becomes the factor.
			candidates.sort(Comparator.comparingDouble(Candidate::criticalScaling).reversed());
			if(candidates.size() > numberOfPeaks) {
				scalingFactor = candidates.get(numberOfPeaks).criticalScaling();
				candidates = new ArrayList<>(candidates.subList(0, numberOfPeaks));
			} else {
				// With no more candidates than requested, every candidate is kept and the factor
				// falls to zero, so the reported thresholds are baseline plus noise only.
				scalingFactor = 0.0;
			}
			// Restores m/z order after the ranking sort so peaks are returned by index.
			candidates.sort(Comparator.comparingInt(Candidate::index));
		} else {
			double minScalingFactor = scalingFactor;
			// A candidate whose criticalScaling equals the factor sits exactly on the threshold
			// and is dropped.
			candidates.removeIf(candidate -> candidate.criticalScaling() <= minScalingFactor);
		}
		List<PickedPeak> peaks = new ArrayList<>();
		for(Candidate candidate : candidates) {
			int index = candidate.index();
			/*
			 * a vanished sigmoid adds nothing, whatever the scaling factor
			 */
			double baselineIncrease = candidate.sigmoid() == 0.0 ? 0.0 : scalingFactor * candidate.sigmoid();
			peaks.add(new PickedPeak(index, baseline[index] + baselineIncrease + settings.getNoiseFactor() * noise[index]));
		}
		return new Result(peaks, scalingFactor);
	}

	static double sigmoid(double x, double centerMZ, double slope) {

		// The steepness is exp(-slope), so slope 7.5 gives about 0.00055 per m/z; the value falls
		// from 1 toward 0 as x rises past centerMZ and is 0.5 at centerMZ.
		return 1.0 / (1.0 + Math.exp(Math.exp(-slope) * (x - centerMZ)));
	}

	static double meanIntensity(double[] heights) {

		if(heights.length == 0) {
			return 0.0;
		}
		double[] sorted = heights.clone();
		Arrays.sort(sorted);
		/* Average the most intense heights, skipping the very strongest ones */
		int to = sorted.length > IGNORED_MOST_INTENSE ? sorted.length - IGNORED_MOST_INTENSE : sorted.length;
		int from = Math.max(0, sorted.length - AVERAGED_MOST_INTENSE);
		return Arrays.stream(sorted, from, to).average().orElse(0.0);
	}

	static int[] localMaxima(double[] mz, double[] intensity, double startMZ, double stopMZ, int resolution) {

		int n = intensity.length;
		List<Integer> maxima = new ArrayList<>();
		for(int i = 1; i < n - 1; i++) {
			// The tolerance grows with m/z: at 8000 and resolution 800 it is 10, so neighbours
			// within ±10 m/z are compared. The first and last points are never maxima.
			if(mz[i] >= startMZ && mz[i] <= stopMZ && isLocalMaximum(mz, intensity, i, mz[i] / resolution)) {
				maxima.add(i);
			}
		}
		return maxima.stream().mapToInt(Integer::intValue).toArray();
	}

	private static boolean isLocalMaximum(double[] mz, double[] intensity, int i, double tolerance) {

		double apex = intensity[i];
		for(int j = i - 1; j >= 0 && mz[i] - mz[j] <= tolerance; j--) {
			// Equal intensity to the left rejects the point while equal intensity to the right
			// does not, so a flat top yields exactly one maximum, its leftmost point.
			if(intensity[j] >= apex) {
				return false;
			}
		}
		for(int j = i + 1; j < intensity.length && mz[j] - mz[i] <= tolerance; j++) {
			if(intensity[j] > apex) {
				return false;
			}
		}
		return true;
	}

	private record Candidate(int index, double criticalScaling, double sigmoid) {

	}
}
