/*
 * Shows the review of a finished quiz. onCreate takes the QuizData parcel under "mUserQue" and
 * hands it to ResultAdapter, which draws one row per question: the question, an optional image and
 * note, the four options in shuffled order, and a mark of +10, 0 or -10 with the correct and
 * chosen options coloured. Questions are read through orderList, which maps a display position to
 * an index shared by all the per-question lists. An interstitial ad is requested at start and
 * shown, if loaded, on back press and on the details toggle. print_result_show forwards the same
 * QuizData to QuizState.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import ui.InterstitialAdManager;
import ui.QuizData;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlanex.gsebstd10science.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class QuizResult extends AppCompatActivity
{
	/* Our Data Stored Section Start*/
	QuizData quizData;
	ListView resultList;
	TextView detailsToggle;
	TextView detailsView;

	/**
	 * Treats null, the literal text "null" and whitespace-only text as blank, so "  " and "null"
	 * both hide the view they would fill while " x " does not.
	 */
	public static boolean isBlankText(String str) {
		return str == null || str.equals("null") || str.trim().isEmpty();
	}

	/**
	 * Every list lookup goes through quizData.orderList.get(position), so position 0 shows
	 * whichever question orderList names first.
	 */
	class ResultAdapter extends BaseAdapter 
	{
		QuizData quizData;
		// Seeds each question's shuffle, so a row that is drawn again keeps its option order.
		final long shuffleSeed = System.nanoTime();

		ResultAdapter(QuizData quizData)
		{
			this.quizData = quizData;
		}

		@Override
		public int getCount()
		{
			return quizData.questionList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is ignored, so colours, checks
			// and visibility set for one question never carry over to another row.
			View view = getLayoutInflater().inflate(R.layout.item_result, parent, false);

			RadioGroup myRadioGroup = (RadioGroup)view.findViewById(R.id.option_group);
			RadioButton option_a = (RadioButton)view.findViewById(R.id.option_a);
			RadioButton option_b = (RadioButton)view.findViewById(R.id.option_b);
			RadioButton option_c = (RadioButton)view.findViewById(R.id.option_c);
			RadioButton option_d = (RadioButton)view.findViewById(R.id.option_d);
			RadioButton option_e = (RadioButton)view.findViewById(R.id.option_e);
			myRadioGroup.clearCheck();
			TextView question = (TextView)view.findViewById(R.id.question_count);
			TextView questionNo = (TextView)view.findViewById(R.id.question_text);
			TextView rightOrWrong = (TextView)view.findViewById(R.id.result_status);
			TextView markSec = (TextView)view.findViewById(R.id.mark_text);
			TextView ansDetail = (TextView)view.findViewById(R.id.answer_detail);
			TextView staticNote=(TextView)view.findViewById(R.id.note_text);
			ImageView images = (ImageView)view.findViewById(R.id.question_image);

			// Shows a 1-based counter: position 2 of 10 questions reads "3 / 10".
			question.setText((position+1)+" / "+quizData.questionList.size());
			questionNo.setText(Html.fromHtml(quizData.questionList.get(quizData.orderList.get(position))));

			// Image
			if (isBlankText(quizData.imageList.get(quizData.orderList.get(position))))
			{
				images.setVisibility(View.GONE);
			} else
			{
				images.setVisibility(View.VISIBLE);
				// IMAGE Loading
				Picasso.with(QuizResult.this)
						.load(quizData.imageList.get(quizData.orderList.get(position)))
						.placeholder(R.drawable.placeholder_image)
						.error(R.drawable.error_image)
						.into(images, new Callback() {
							@Override
							public void onSuccess()
							{
								
							}

							@Override
							public void onError()
							{
								Toast.makeText(QuizResult.this, "Check your internet ! Image Error !", Toast.LENGTH_LONG).show();
							}
						});
			}
			// Image end !

			/* Creating Temp List */
			ArrayList<String> options = new ArrayList<String>();
			options.add(quizData.optionAList.get(quizData.orderList.get(position)));
			options.add(quizData.optionBList.get(quizData.orderList.get(position)));
			options.add(quizData.optionCList.get(quizData.orderList.get(position)));
			options.add(quizData.optionDList.get(quizData.orderList.get(position)));
			// Only the four option texts are shuffled; option_e is a fixed "No Answer" slot.
			// Adding position to the seed gives each row its own order.
			Collections.shuffle(options, new Random(shuffleSeed + position));

			// Display Option Random position
			if (isBlankText(options.get(0))==true)
			{
				// A blank option hides whichever slot the shuffle put it in. For a question with C
				// and D blank, two of the four slots disappear, and they may be any two.
				option_a.setVisibility(View.GONE);
			}
			else
			{
				option_a.setText(Html.fromHtml(options.get(0)));
				option_a.setVisibility(View.VISIBLE);
			}
			if (isBlankText(options.get(1))==true)
			{
				option_b.setVisibility(View.GONE);
			}
			else
			{
				option_b.setText(Html.fromHtml(options.get(1)));
				option_b.setVisibility(View.VISIBLE);
			}
			if (isBlankText(options.get(2))==true)
			{
				option_c.setVisibility(View.GONE);
			}
			else
			{
				option_c.setText(Html.fromHtml(options.get(2)));
				option_c.setVisibility(View.VISIBLE);
			}
			if (isBlankText(options.get(3))==true)
			{
				option_d.setVisibility(View.GONE);
			}
			else
			{
				option_d.setText(Html.fromHtml(options.get(3)));
				option_d.setVisibility(View.VISIBLE);
			}


			//----------- Note --------------//
			if(isBlankText(quizData.noteList.get(quizData.orderList.get(position))))
			{
				staticNote.setVisibility(View.GONE);
			} else
			{
				staticNote.setText(Html.fromHtml(quizData.noteList.get(quizData.orderList.get(position))));
				staticNote.setVisibility(View.VISIBLE);
			}
			//----------- Note --------------//
			
			option_e.setText("No Answer");
			// Disable Radio Group
			option_a.setEnabled(false);
			option_b.setEnabled(false);
			option_c.setEnabled(false);
			option_d.setEnabled(false);
			option_e.setEnabled(false);
			// Disable Radio Group


			//so user select null then
			if (quizData.selectedAnswerList.get(quizData.orderList.get(position)) == null)
			{
				// A missing selection scores -10 and returns early, so neither the correct option
				// nor the explanation is shown for it.
				rightOrWrong.setText("You didn't choose any option !");
				markSec.setText("-10");
				markSec.setTextColor(Color.RED);
				return view;
			}

			// If user select not to Answer
			if(quizData.selectedAnswerList.get(quizData.orderList.get(position)).equals("E"))
			{
				// "E" marks a deliberate skip: it scores 0, checks the No Answer slot and also
				// returns before the explanation.
				rightOrWrong.setText("You choose not to answer !");
				rightOrWrong.setTextColor(Color.BLUE);
				option_e.setChecked(true);
				option_e.setTextColor(Color.parseColor("#FFAA1D"));
				markSec.setText("0");
				markSec.setTextColor(Color.parseColor("#FFAA1D"));
				return view;
			}
			// If user select not to Answer

			// Hold String Value
			String selectedAnswerValue = quizData.selectedAnswerList.get(quizData.orderList.get(position));
			// The answer letter is turned into the option's text through
			// Html.fromHtml(...).toString(), the same rendering the radio buttons got, so it can
			// be matched against their getText(). Any letter other than A, B or C falls to D.
			String correctAnswerValue;

			// Check Correct Answer Value
			if (quizData.answerList.get(quizData.orderList.get(position)).equals("A"))
			{
				correctAnswerValue = Html.fromHtml(quizData.optionAList.get(quizData.orderList.get(position))).toString();
			}
			else if (quizData.answerList.get(quizData.orderList.get(position)).equals("B"))
			{
				correctAnswerValue = Html.fromHtml(quizData.optionBList.get(quizData.orderList.get(position))).toString();
			}
			else if (quizData.answerList.get(quizData.orderList.get(position)).equals("C"))
			{
				correctAnswerValue = Html.fromHtml(quizData.optionCList.get(quizData.orderList.get(position))).toString();
			}
			else
			{
				correctAnswerValue = Html.fromHtml(quizData.optionDList.get(quizData.orderList.get(position))).toString();
			}

			//  Display Correct Answer
			if (correctAnswerValue.equals(option_a.getText().toString()))
			{
				// This chain finds the shuffled slot whose text equals the correct answer and
				// checks it. If two options render the same, the first slot in a-to-d order wins.
				option_a.setChecked(true);
				option_a.setTextColor(Color.parseColor("#008000"));
			}
			else if (correctAnswerValue.equals(option_b.getText().toString()))
			{
				option_b.setChecked(true);
				option_b.setTextColor(Color.parseColor("#008000"));
			}
			else if (correctAnswerValue.equals(option_c.getText().toString()))
			{
				option_c.setChecked(true);
				option_c.setTextColor(Color.parseColor("#008000"));
			}
			else if (correctAnswerValue.equals(option_d.getText().toString()))
			{
				option_d.setChecked(true);
				option_d.setTextColor(Color.parseColor("#008000"));
			}


			// The stored selection is compared as text with the rendered correct answer, so a
			// match scores +10 no matter which slot either ended up in.
			if(correctAnswerValue.equals(selectedAnswerValue))
			{
				markSec.setText("+10");
				markSec.setTextColor(Color.parseColor("#008000"));
				rightOrWrong.setText("Correct Answer !");
				rightOrWrong.setTextColor(Color.parseColor("#008000"));
			}
			else
			{
				markSec.setText("-10");
				markSec.setTextColor(Color.RED);
				// The group allows only one checked button, so the correct option's check is
				// cleared. That option keeps its colour while the chosen wrong option is checked
				// in red.
				myRadioGroup.clearCheck();
				rightOrWrong.setText("Incorrect Answer !");
				rightOrWrong.setTextColor(Color.RED);

				// Display Wrong Answer
				if (selectedAnswerValue.equals(option_a.getText().toString()))
				{
					option_a.setTextColor(Color.RED);
					option_a.setChecked(true);
				}
				else if (selectedAnswerValue.equals(option_b.getText().toString()))
				{
					option_b.setTextColor(Color.RED);
					option_b.setChecked(true);
				}
				else if (selectedAnswerValue.equals(option_c.getText().toString()))
				{
					option_c.setTextColor(Color.RED);
					option_c.setChecked(true);
				}
				else if (selectedAnswerValue.equals(option_d.getText().toString()))
				{
					option_d.setTextColor(Color.RED);
					option_d.setChecked(true);
				}
			}

			// Reached only for answered questions, since both unanswered cases return earlier.
			if(isBlankText(quizData.explanationList.get(quizData.orderList.get(position))))
			{
				ansDetail.setVisibility(View.GONE);
			}
			else
			{
				ansDetail.setText(Html.fromHtml(quizData.explanationList.get(quizData.orderList.get(position))));
				ansDetail.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
	/* Our Data Stored Section End*/

	/* Banner Ads Start */
	private AdView adView;
	InterstitialAdManager adManager;
	/* Banner Ads End */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_result);

		// Initialisation Of Interstitial Ads Manager
		adManager = new InterstitialAdManager(this, this);
		// Requested here so an ad may already be loaded by the time the details toggle is tapped
		// or back is pressed; both callers check isAdLoaded first.
		adManager.requestAd();

		// Banner Ads Start !
		adView = findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		Bundle bundle = getIntent().getExtras();

		// Without extras, quizData stays null and the list and details toggle are never set up,
		// leaving only the banner and the back handling.
		if(bundle!=null)
		{
			// Read under the same "mUserQue" key that print_result_show uses when it passes the
			// data on to QuizState.
			quizData = bundle.getParcelable("mUserQue");
			ResultAdapter adapter=new ResultAdapter(quizData);
			resultList=(ListView)findViewById(R.id.result_list);
			resultList.setAdapter(adapter);
			detailsToggle = (TextView)findViewById(R.id.details_toggle);
			detailsView = (TextView)findViewById(R.id.details_text);
			detailsToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Show Interstitial Ads start !

					if (adManager.isAdLoaded())
					{
						adManager.showInterstitialAd();
					}

					// Show Interstitial Ads end !
					detailsView.setVisibility(View.VISIBLE);
					// Hiding the toggle makes this a one-time action, so the ad check runs at most
					// once from here.
					detailsToggle.setVisibility(View.GONE);
				}
			});
		}
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			// finish() runs right after showInterstitialAd(), whether or not an ad was shown.
			@Override
			public void handleOnBackPressed() {
				// Show Interstitial Ads start !
				if (adManager.isAdLoaded())
				{
					adManager.showInterstitialAd();
				}

				// Show Interstitial Ads end !
				finish();  // Close the activity
			}
		});
	}
	/**
	 * Its public (View) signature is the form an android:onClick attribute in a layout requires.
	 * The activity finishes after starting QuizState, so going back from there does not return to
	 * this review.
	 */
	public void print_result_show(View v)
	{
		Intent i = new Intent(QuizResult.this,QuizState.class);
		i.putExtra("mUserQue",quizData);
		startActivity(i);
		finish();
	}
}
