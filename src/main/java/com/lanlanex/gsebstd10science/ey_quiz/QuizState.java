/*
 * Scores a finished quiz passed in the "mUserQue" extra. It walks every question in display order
 * and sorts each one as correct, wrong or skipped. It then shows the three counts, a percentage
 * with negative marking, and a coloured letter grade. Only the top grade gets a share button,
 * which opens the app's store listing. Back press just finishes the activity.
 */
package com.lanlanex.gsebstd10science.ey_quiz;

import com.lanlanex.gsebstd10science.R;

import ui.QuizData;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class QuizState extends AppCompatActivity {

    TextView correctView,wrongView,unansweredView,percentView,gradeView,shareButton;
    int correctCount=0,wrongCount = 0,unansweredCount = 0;
    /**
     * Holds the parallel lists read in onCreate; orderList maps a display position to the index
     * used in every other list.
     */
    QuizData quizPaper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_result_bootm_sheet);

        correctView = findViewById(R.id.correct);
        wrongView = findViewById(R.id.wrong);
        unansweredView =findViewById(R.id.unattended);
        percentView  =  findViewById(R.id.percent);
        gradeView  =  findViewById(R.id.grade);
        shareButton = findViewById(R.id.share_btn);
        shareButton.setText(R.string.quiz_state_share_button);

        Bundle extra = getIntent().getExtras();
        // Without extras nothing is scored and none of the counts, percent or grade are set.
        if (extra!=null){
            quizPaper =  extra.getParcelable("mUserQue");
            for (int i =0 ;i < quizPaper.questionList.size();i++){
                // a missing answer counts as wrong, "E" marks a skipped question
                if (quizPaper.selectedAnswerList.get(quizPaper.orderList.get(i))==null)
                    wrongCount++;
                else if(quizPaper.selectedAnswerList.get(quizPaper.orderList.get(i)).equals("E"))
                    unansweredCount++;
                else {
                    // The selection is compared with option text, not with the answer letter, so
                    // it must hold the plain text of the chosen option.
                    String userAns = quizPaper.selectedAnswerList.get(quizPaper.orderList.get(i));
                    String ans="";
                    // The answer letter picks which option list holds the correct text, and
                    // Html.fromHtml strips markup so it can match plain text; any letter other
                    // than A, B or C falls through to option D.
                    if (quizPaper.answerList.get(quizPaper.orderList.get(i)).equals("A"))
                        ans = Html.fromHtml(quizPaper.optionAList.get(quizPaper.orderList.get(i))).toString();
                    else if (quizPaper.answerList.get(quizPaper.orderList.get(i)).equals("B"))
                        ans = Html.fromHtml(quizPaper.optionBList.get(quizPaper.orderList.get(i))).toString();
                    else if (quizPaper.answerList.get(quizPaper.orderList.get(i)).equals("C"))
                        ans = Html.fromHtml(quizPaper.optionCList.get(quizPaper.orderList.get(i))).toString();
                    else
                        ans =Html.fromHtml(quizPaper.optionDList.get(quizPaper.orderList.get(i))).toString();
                    // Exact string match, so any difference in case or whitespace counts as wrong.
                    if (!ans.equals(userAns)) {
                        wrongCount++;
                    }
                    else {
                        correctCount++;
                    }
                }
            }

            correctView.setText(""+correctCount);
            wrongView.setText(""+wrongCount);
            unansweredView.setText(""+unansweredCount);

            // Each wrong answer cancels one correct one and skipped ones cost nothing: 10
            // questions with 7 correct, 2 wrong and 1 skipped give (7 - 2) / 10 * 100 = 50.00. The
            // value can go negative, e.g. 2 correct and 5 wrong out of 10 give -30.
            double percent = ((correctCount-(wrongCount*1d))/quizPaper.questionList.size())*100d;

            percentView.setText(String.format("%.2f", percent));

            // Bands are open below and closed above, so exactly 50.00 is D and exactly 90.00 is A;
            // any negative percent lands here as FAIL.
            if (percent <=40d){
                gradeView.setText("FAIL !");
                gradeView.setTextColor(Color.RED);
            }else if(percent > 40d && percent <= 50d){
                gradeView.setText("D");
                gradeView.setTextColor(Color.parseColor("#008000"));
            }else if(percent > 50d && percent <= 60d){
                gradeView.setText("C");
                gradeView.setTextColor(Color.BLUE);
            }else if(percent > 60d && percent <= 70d){
                gradeView.setText("B");
                gradeView.setTextColor(Color.MAGENTA);
            }
            else if(percent > 70d && percent <= 80d){
                gradeView.setText("B+");
                gradeView.setTextColor(Color.DKGRAY);
            }else if(percent > 80d && percent <= 90d){
                gradeView.setText("A");
                gradeView.setTextColor(Color.RED);
            }else if(percent > 90d && percent <= 100d){
                gradeView.setText("A+");
                gradeView.setTextColor(Color.BLUE);
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tries the store app link first. If no app handles it, startActivity
                        // throws and the catch opens the store web page instead.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                    }
                });
            }

        }
        // Back closes the result screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
}
