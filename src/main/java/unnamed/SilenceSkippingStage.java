/*
 * An AudioProcessingStage type with no fields, constructors or methods of its own.
 */
package unnamed;

public final class SilenceSkippingStage implements AudioProcessingStage {
}
