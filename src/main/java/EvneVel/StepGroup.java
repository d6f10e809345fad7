/*
 * Holds a named, labelled group of steps with an optional list of fallback steps. The getters
 * return the stored lists themselves, not copies.
 */
package EvneVel;

public class StepGroup implements StepElement {

   private final ItemList<StepItem> steps;
   private final ItemList<StepItem> fallbackSteps;
   private final String name;
   private final String label;

   public StepGroup(String name, ItemList<StepItem> steps) {
      // Leaves the label and the fallback steps null.
      this(name, null, steps, null);
   }

   public StepGroup(String name, String label, ItemList<StepItem> steps, ItemList<StepItem> fallbackSteps) {
      this.name = name;
      this.label = label;
      this.steps = steps;
      this.fallbackSteps = fallbackSteps;
   }

   public ItemList<StepItem> getFallbackSteps() {
      return fallbackSteps;
   }

   public ItemList<StepItem> getSteps() {
      return steps;
   }

   public String getLabel() {
      return label;
   }

   public String getName() {
      return name;
   }

   /**
    * Each non-null list is copied through its own clone, so the copy's lists are separate objects.
    * Name and label are shared.
    */
   public Object clone() {
      return new StepGroup(name, label, steps == null ? null : (ItemList<StepItem>) steps.clone(), fallbackSteps == null ? null : (ItemList<StepItem>) fallbackSteps.clone());
   }
}
