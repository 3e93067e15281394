/*
 * Declares an empty class with no fields or methods.
 */
package com.zalrivio.cj.custom.fragment;

public class BaseCampaignFragment {

}
