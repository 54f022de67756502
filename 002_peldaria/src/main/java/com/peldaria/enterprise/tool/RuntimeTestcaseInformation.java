package com.peldaria.enterprise.tool;

import com.peldaria.enterprise.integration.RuntimeIntegrable;

import java.util.ArrayList;

/**
 *
 * TestcaseInformation contains the run information of a test case, organised
 * as summary steps and the steps below them.
 */
public class RuntimeTestcaseInformation extends RuntimeIntegrable {

    public String name;

    /**
     * Steps. The steps related to this testcase
     */
    private final ArrayList<RuntimeStepInformation> summaries;

    /**
     * current one
     */
    private RuntimeStepInformation current;

    /**
     * last one
     */
    private RuntimeStepInformation last;

    /**
     * Public constructor
     *
     * @param testcaseName name of test case
     */
    public RuntimeTestcaseInformation(String testcaseName) {

        name = testcaseName;

        summaries = new ArrayList<>();
    }

    /**
     * @return list of not summary steps
     */
    public ArrayList<RuntimeStepInformation> getSteps() {
        // Builds a new flat list from every top-level summary via addPlainChildren. It also
        // changes state: a top-level summary with no children stops being a summary step.
        ArrayList<RuntimeStepInformation> holder = new ArrayList<>();

        for (RuntimeStepInformation child : summaries) {
            // if summary has no children, mark as not a summary
            if(child.children.isEmpty()) {
                child.isSummaryStep = false;
            }
            child.addPlainChildren(holder);
        }

        return holder;
    }

    /**
     * Adds a top level summary step and makes it the current one.
     *
     * @param stepName name of the step added
     * @return returns the stepInfo added
     */
    public RuntimeStepInformation addFirstStep(String stepName) {
        // add a summary step
        RuntimeStepInformation summary = new RuntimeStepInformation(stepName,
                summaries.size() + 1 + "");
        // The number passed above is one more than the summaries already held, so the third
        // top-level summary gets "3".
        summary.isSummaryStep = true;
        summary.children = new ArrayList<>();
        summaries.add(summary);
        current = summary;
        last = summary;
        return summary;
    }

    /**
     * Add a step
     *
     * @param step step that is to be added
     */
    public void addStep(RuntimeStepInformation step) {
        // Requires a current summary, so addFirstStep must have been called first.
        step.parent = current;
        current.children.add(step);
        last = step;
    }

    /**
     * Add a summary
     *
     * @param summary the summary step that is to be added
     */
    public void addSummaryStep(RuntimeStepInformation summary) {

        summary.isSummaryStep = true;
        summary.children = new ArrayList<>();
        // Attach under the previous current summary first, then descend into the new one. Swapping
        // these would make the summary its own child.
        addStep(summary);
        current = summary;
    }

    /**
     *
     * @return identation
     */
    protected String identation() {
        // Number for the next child of current: with identation "2.1" and three children this
        // gives "2.1.4".
        return current.identation + "." + (current.children.size() + 1);
    }

    /**
     *
     * @param identation identation value to count
     *
     * @return assembled identation
     */
    protected String identation(int identation) {
        return current.identation + "." + identation;
    }

    /**
     *
     * @return matching step number
     */
    protected int getLastStepNumber() {
        // Same next-child number that identation() uses as its last part.
        return current.children.size() + 1;
    }

    /**
     *
     * @return last step
     */
    public RuntimeStepInformation lastStep() {
        return last;
    }

    /**
     * Ends this summary step.
     */
    public void endSummaryStep() {
        current.success = true;
        // Moves back up one level. last then points at the enclosing summary, so lastStep() no
        // longer returns the ended one.
        current = current.parent;
        last = current; // should set this to to last child to the summary
        // step, but we haven't kept that information around
    }

    /**
     * Ends this summary step, unsuccessfully.
     *
     * @param failure description of the failure
     */
    public void endFailingSummaryStep(String failure) {
        current.success = false;
        current.failure = failure;
        current = current.parent;
        last = current; // should set this to to last child to the summary
        // step, but we haven't kept that information around
    }

    /**
     * Clear the object
     */
    public void clear() {
        if (current != null) {
            // The current summary may be nested and so not held in summaries, so its children are
            // cleared separately.
            current.children.clear();
        }
        current = null;
        last = null;
        for (RuntimeStepInformation summary : summaries) {
            summary.children.clear();
            summary.integrations.clear();
        }
        summaries.clear();
    }

    /**
     *
     * @return steps size
     */
    public int size() {
        int size = 0;
        for (RuntimeStepInformation summary : summaries) {
            size += summary.size();
        }
        return size;
    }

    /**
     *
     * @return duration as int
     */
    public int duration() {
        int duration = 0;
        for (RuntimeStepInformation summary : summaries) {
            duration += summary.duration();
        }
        return duration;
    }

    /**
     *
     * @return request count of all summaries
     */
    public int requestCount() {
        int requestCount = 0;
        for (RuntimeStepInformation summary : summaries) {
            requestCount += summary.requestCount();
        }
        return requestCount;
    }

    /**
     *
     * @return stepCount info
     */
    public int getNonsummarySteps() {
        int stepCount = 0;
        for (RuntimeStepInformation summary : summaries) {
            stepCount += summary.getNonsummarySteps();
        }
        return stepCount;
    }
}
