package com.zenratec.loom.ui.fragment.create_itinerary;

import f.c.e_2;
import retrofit2.Response;

/**
 * Pairs the response captured at creation with the incoming one through
 * MonthFragment.combineResponses.
 */
final class MonthResponseMapper implements e_2 {
  private final Response response;

  private MonthResponseMapper(Response response)
  {
      this.response = response;
  }

  public static e_2 create(Response response)
  {
    return new MonthResponseMapper(response);
  }

  @Override
  public Object p(Object response)
  {
      // The incoming value is cast to Response, so any other type fails here.
      return MonthFragment.combineResponses(this.response, (Response) response);
  }
}
