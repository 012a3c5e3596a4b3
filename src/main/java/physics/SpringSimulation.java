package physics;

/**
 * A damped spring pulling a value towards its end value. update(t) advances the simulation to t
 * seconds after the last setCurrentValue; the spring is at rest once both its speed and its
 * distance to the end value are below the thresholds.
 */
public class SpringSimulation {
    private static final double STEP = 0.001;
    private static final double REST_DISPLACEMENT = 0.5;
    private static final double REST_SPEED = 0.5;

    /** Position and velocity of the simulated value. */
    public static class PhysicsState {
        public double position;
        public double velocity;
    }

    public final PhysicsState state = new PhysicsState();
    private PhysicsSpringConfig config = new PhysicsSpringConfig(300.0, 30.0);
    private double endValue;
    private double time;
    private boolean atRest = true;

    public SpringSimulation setSpringConfig(PhysicsSpringConfig config) {
        this.config = config;
        return this;
    }

    public SpringSimulation setCurrentValue(double value) {
        state.position = value;
        time = 0;
        atRest = isSettled();
        return this;
    }

    public SpringSimulation setEndValue(double value) {
        endValue = value;
        atRest = isSettled();
        return this;
    }

    public SpringSimulation setVelocity(double velocity) {
        state.velocity = velocity;
        atRest = isSettled();
        return this;
    }

    public double getEndValue() {
        return endValue;
    }

    public boolean isAtRest() {
        return atRest;
    }

    /** Stops the spring where it is. */
    public SpringSimulation setAtRest() {
        endValue = state.position;
        state.velocity = 0;
        atRest = true;
        return this;
    }

    /** Advances to the given time in seconds since the start. */
    public void update(float seconds) {
        if (atRest) {
            return;
        }
        while (time + STEP <= seconds) {
            double acceleration = config.tension * (endValue - state.position) - config.friction * state.velocity;
            state.velocity += acceleration * STEP;
            state.position += state.velocity * STEP;
            time += STEP;
        }
        if (isSettled()) {
            state.position = endValue;
            state.velocity = 0;
            atRest = true;
        }
    }

    private boolean isSettled() {
        return Math.abs(state.velocity) < REST_SPEED && Math.abs(endValue - state.position) < REST_DISPLACEMENT;
    }
}
