package physics;

/**
 * A spring's tension (stiffness) and friction (damping per unit velocity).
 */
public class PhysicsSpringConfig {
    public double tension;
    public double friction;

    public PhysicsSpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }
}
