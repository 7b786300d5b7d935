/*
 * Renders the questions of one survey page, identified by survey uuid and page number, using
 * SurveyQuestionFactory to inflate them into the page layout. The adapter and page changer are
 * handed in when a page is built and, when missing, taken from the parent survey fragment. While
 * its view exists the page listens for a survey download broadcast and rebuilds its questions when
 * the broadcast names its page; the receiver is also given to the adapter, which handles
 * unregistering it by page number.
 */
package com.meldavo.nativenetworking.detail_view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.R;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.survey.SurveyQuestionFactory;

public class SurveyPageFragment extends BaseFragment {

    /**
     * Page number from the arguments; it also keys this page's receiver in the adapter.
     */
    public Integer pageId;
    private String questionUuid;
    private ViewGroup surveyDetailPageView;
    private PageChanger pageChanger;
    private SurveyQuestionFactory surveyQuestionFactory;
    private SurveyDetailViewAdapter adapter;
    private LayoutInflater inflater;

    /**
     * Only pageId and the uuid go into the arguments bundle; the adapter and pageChanger are held
     * as plain fields. A page that the system re-creates takes both from the survey fragment that
     * holds it.
     */
    public static SurveyPageFragment newInstance(String uuid, int pageId, SurveyDetailViewAdapter adapter, PageChanger pageChanger) {
        LoggingUtils.logd("Instantiating new SurveyPageFragment for survey uuid " + uuid);
        SurveyPageFragment f = new SurveyPageFragment(adapter);

        Bundle args = new Bundle();
        args.putInt("pageId", pageId);
        args.putString("questionUuid", uuid);
        f.setArguments(args);
        f.pageChanger = pageChanger;
        return f;
    }

    public SurveyPageFragment() { }

    public SurveyPageFragment(SurveyDetailViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page changer passed to newInstance is lost when the system re-creates the page, so
        // the parent fragment, which implements PageChanger, stands in.
        if (pageChanger == null) {
            pageChanger = (PageChanger) getParentFragment();
        }

        if (getArguments() != null) {
            pageId = getArguments().getInt("pageId");
            questionUuid = getArguments().getString("questionUuid");
            // Without both values no question factory is built and the page stays empty.
            if (questionUuid != null && pageId != null) {
                surveyQuestionFactory = new SurveyQuestionFactory(getActivity(), pageChanger, questionUuid, pageId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The adapter is also lost on re-creation, so it is fetched from the parent survey
        // fragment before the receiver registration below needs it.
        if (adapter == null) {
            adapter = ((SurveyDetailViewFragment) getParentFragment()).getSurveyDetailViewAdapter();
        }
        surveyDetailPageView = (ViewGroup) inflater.inflate(R.layout.survey_detail_page, container, false);
        if (surveyQuestionFactory != null) {
            surveyQuestionFactory.addQuestions(inflater, surveyDetailPageView);
        }
        registerBroadcastReceivers();
        return surveyDetailPageView;
    }

    @Override
    public void onDestroyView() {
        unregisterBroadcastReceivers();
        super.onDestroyView();
    }

    private void registerBroadcastReceivers() {
        BroadcastReceiver surveyPageDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a broadcast naming this page clears its views and re-adds the questions;
                // other pages ignore it.
                int page = intent.getExtras().getInt("intent_survey_page_update");
                if (page == pageId) {
                    LoggingUtils.logd("receivedBroadcast surveyPageDownloadReceiver for pageId/mypage " + page + "/" + pageId);
                    surveyDetailPageView.removeAllViews();
                    if(surveyQuestionFactory != null) {
                        surveyQuestionFactory.addQuestions(inflater, surveyDetailPageView);
                    }
                }
            }
        };
        getActivity().registerReceiver(surveyPageDownloadReceiver, new IntentFilter("BROADCAST_SURVEY_DOWNLOAD_FINISHED"));
        // The activity-level registration is handed to the adapter under pageId, so it can be
        // unregistered later by page number alone.
        adapter.addReceiver(surveyPageDownloadReceiver, pageId);
    }

    private void unregisterBroadcastReceivers() {
        adapter.unregisterReceiver(pageId);
    }
}
