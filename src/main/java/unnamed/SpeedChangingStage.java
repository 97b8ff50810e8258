/*
 * An AudioProcessingStage carrying only the keepActiveAtDefaultSpeed flag, fixed at construction.
 */
package unnamed;

public final class SpeedChangingStage implements AudioProcessingStage {
    public final boolean keepActiveAtDefaultSpeed;

    public SpeedChangingStage(boolean keepActiveAtDefaultSpeed) {
        this.keepActiveAtDefaultSpeed = keepActiveAtDefaultSpeed;
    }
}
