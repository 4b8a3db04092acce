/*
 * Rx mapping function that keeps the Response given to create and emits
 * MonthFragment.combineResponses of that stored Response, passed first, and each emitted Response.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import rx.functions.Func1;
import retrofit2.Response;

final class MonthResponseMapper implements Func1 {
  private final Response response;

  private MonthResponseMapper(Response response)
  {
      this.response = response;
  }

  public static Func1 create(Response response)
  {
    return new MonthResponseMapper(response);
  }

  @Override
  public Object call(Object response)
  {
      return MonthFragment.combineResponses(this.response, (Response) response);
  }
}
