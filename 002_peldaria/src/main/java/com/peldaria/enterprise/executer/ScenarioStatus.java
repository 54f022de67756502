/*
 * Enumerates fourteen scenario states; their ordinals follow the declaration order shown here.
 */
package com.peldaria.enterprise.executer;

public enum ScenarioStatus {
	InvalidScenario, ScenarioNotLoaded, ScenarioLoaded, CreatingScenario, ScenarioCreated,

	SetupIteration, SetupCompleted, Rampup, RampupDone, Recording, Rampdown, RampdownDone, IterationCompleted, ScenarioCompleted;
}
