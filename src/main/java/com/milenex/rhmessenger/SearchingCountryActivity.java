/*
 * Shows the countries from XMLParserCountry, sorted by name, in an indexable list that a search
 * field filters through the adapter. Tapping a row reads its name, code and ISO from the row's
 * text views. They go back to the caller as the result under the defaultcountry, defaultcode and
 * defaultiso keys, merged into the extras this activity was started with. Back and both left
 * handlers return RESULT_OK with no data.
 */
package com.milenex.rhmessenger;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milenex.inphochat.countrycode.XMLParserCountry;
import com.milenex.rhmessenger.adapter.ContentAdapter;
import com.milenex.rhmessenger.fragmentactivity.RHMActionBarFragmentActivity;
import com.milenex.rhmessenger.model.CountryCode;
import com.milenex.rhmessenger.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SearchingCountryActivity extends RHMActionBarFragmentActivity {

    private List<Bundle> countryBundles;
    /**
     * Filled once in onCreate; null fields become "" so the comparator and adapter never meet a
     * null name.
     */
    private ArrayList<CountryCode> country = new ArrayList<CountryCode>();
    private IndexableListView mListView;
    private EditText searchCountry;
    private Button resetCountry;
    private ContentAdapter adapter;

    /**
     * Result keys shared with the caller; customSlide overwrites them in the caller's own extras.
     */
    private static final String DEFAULT_COUNTRY = "defaultcountry";
    private static final String DEFAULT_CODE = "defaultcode";
    private static final String DEFAULT_ISO = "defaultiso";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_registration_choose_country);
        findViewUIId();
        // The text watcher set up in findViewUIId uses adapter only when the text changes, which
        // is after onCreate has assigned it below.
        countryBundles = XMLParserCountry.getInstance().getItemList();

        for (Bundle aBundle : countryBundles) {
            String countryName = aBundle.getString("country");
            String countryCode = aBundle.getString("TelephoneCode");
            String countryIso = aBundle.getString("ISO");
            if (countryName == null) {
                countryName = "";
            }
            if (countryCode == null) {
                countryCode = "";
            }
            if (countryIso == null) {
                countryIso = "";
            }
            country.add(new CountryCode(countryName, countryIso, countryCode));
        }

        // Sorting ignores case under the default locale, so "bahamas" sorts before "Belgium".
        Collections.sort(country, new CustomComparator());

        adapter = new ContentAdapter(SearchingCountryActivity.this, R.layout.ui_registration_choose_country_item,
                country);
        mListView.setAdapter(adapter);
        mListView.setFastScrollEnabled(true);
    }

    private static class CustomComparator implements Comparator<CountryCode> {
        @Override
        public int compare(CountryCode o1, CountryCode o2) {
            // Both sides are lowercased, so capitalised names do not all sort ahead of lowercase
            // ones.
            return o1.getCountryName().toLowerCase(Locale.getDefault())
                    .compareTo(o2.getCountryName().toLowerCase(Locale.getDefault()));
        }
    }

    @Override
    public void findViewUIId() {
        super.findViewUIId();
        resetCountry = (Button) findViewById(R.id.reset_country);
        searchCountry = (EditText) findViewById(R.id.search_country);
        mListView = (IndexableListView) findViewById(R.id.list_country);
        setPreCondition();
        createListener();
    }

    public void setPreCondition() {
        super.initiateActionBar(R.string.action_title_searching_country, 0, null, null);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.back_slide_in_smooth, R.anim.back_slide_out_smooth);
    }

    /**
     * The intent is returned as the result and target is never started. The launching intent must
     * carry extras. With a null message, the default country name is kept and code and ISO are
     * written as "".
     */
    public void customSlide(Class<?> target, Bundle message, boolean toRight) {
        Intent previous = getIntent();
        Bundle bundle = previous.getExtras();
        Intent intent = new Intent(this, target);
        String countryName, countryISO = "", countryCode = "";
        if (message == null) {
            countryName = bundle.getString(DEFAULT_COUNTRY);
        } else {
            countryName = message.getString("countryName");
            countryISO = message.getString("countryISO");
            countryCode = message.getString("countryCode");
        }
        bundle.putString(DEFAULT_COUNTRY, countryName);
        bundle.putString(DEFAULT_CODE, countryCode);
        bundle.putString(DEFAULT_ISO, countryISO);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

        if (toRight) {
            overridePendingTransition(R.anim.slide_in_smooth, R.anim.slide_out_smooth);
        } else {
            overridePendingTransition(R.anim.back_slide_in_smooth, R.anim.back_slide_out_smooth);
        }
    }

    public void doLeftImage(View v) {
        onBackPressed();
    }

    public void doLeft(View v) {
        onBackPressed();
    }

    /**
     * Only sets the keyboard to stay hidden; nothing is returned to the caller.
     */
    public void doRight(View v) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void createListener() {
        searchCountry.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int size = searchCountry.getText().toString().length();
                // An empty field calls resetFilter rather than filtering on "", and it hides the
                // reset button.
                if (size == 0) {
                    adapter.resetFilter();
                    resetCountry.setVisibility(View.INVISIBLE);
                } else {
                    adapter.getFilter().filter(s);
                    resetCountry.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values are read from the tapped row's views, so they match the filtered row on
                // screen rather than a position in country.
                TextView countryName = (TextView) view.findViewById(R.id.country_name);
                String name = countryName.getText().toString();

                TextView countryCode = (TextView) view.findViewById(R.id.country_code);
                String code = countryCode.getText().toString();

                TextView countryISO = (TextView) view.findViewById(R.id.country_iso);
                String iso = countryISO.getText().toString();
                Bundle message = new Bundle();
                message.putString("countryName", name);
                message.putString("countryCode", code);
                message.putString("countryISO", iso);
                customSlide(RegistrationFormActivity.class, message, false);

            }
        });
    }

    /**
     * Clearing the field fires onTextChanged with length 0, which restores the full list and hides
     * the reset button.
     */
    public void resetNumber(View v) {
        searchCountry.setText("");
    }
}
