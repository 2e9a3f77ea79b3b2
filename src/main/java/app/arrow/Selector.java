/*
 * Contract for scoring and picking a Candidate, with an adjustable level.
 */
package app.arrow;

public interface Selector {
    public int scoreCandidate(Candidate c, int reuse);

    public void setLevel(int level);

    public int getLevel();

    public int pick(Candidate solver);
}
