package EvneVel;

/**
 * A MERGE UPDATE request.
 */
public class MergeUpdateRequest extends RequestBase {
  /**
   * Holds the map of the values to be updated.
   */
  private OrderedMap<Expression> data;

  /**
   * Instantiate a new MergeUpdateRequest with the given map.
   */
  public MergeUpdateRequest(OrderedMap<Expression> data) {
    // The request kind is fixed to merge update.
    super(RequestKind.MERGE_UPDATE);

    // The map is kept as given, not copied, so later changes by the caller are seen.
    this.data = data;
  }

  /** Returns the map of the values to be updated. */
  public OrderedMap<Expression> getData() {
    return data;
  }
}
// EOF
