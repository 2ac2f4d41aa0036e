/*
 * Shows pledges in a pager, fetches the next page from Pledge.getPledges as the user swipes onto
 * the last loaded page, and offers a text search that replaces the pager content. getPledges
 * returns a two-element array, with the total count at index 0 and the list of pledges at index 1.
 * onResume reloads from the first page and resets paging, and an empty search calls it to restore
 * the full wall. previousPosition records the last page that triggered a load, so moving backward
 * does not fetch again.
 */
package com.milario.prilelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.milario.prilelix.models.Pledge;
import com.milario.prilelix.utilities.slidingmenu.ActivityBase;
import com.milario.prilelix.utilities.slidingmenu.SlidingMenuBuilderConcrete;
import com.milario.dryjanuary.R;

import java.util.List;

public class PledgeWallActivity extends ActivityBase {
    private ImageButton menu;
    private ViewPager pledgeWall;
    private TextView numberOfPledges;
    private TextView pageNumber;
    private Button makePledge;
    private Button search;
    private EditText searchText;
    /**
     * At -1, the first forward swipe onto the last page may load more. After a search it is set to
     * Integer.MAX_VALUE, which stops any loading for the search results.
     */
    private int previousPosition = -1;
    static int pledgesPerPage;

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pledge_wall);
		menu = (ImageButton) findViewById(R.id.ib_menu);
		pledgeWall = (ViewPager) findViewById(R.id.vp_pledgeWall);
		numberOfPledges = (TextView) findViewById(R.id.tv_numberOfPledges);
		pageNumber = (TextView) findViewById(R.id.tv_pageNumber);
		makePledge = (Button) findViewById(R.id.btn_makePledge);
		search = (Button) findViewById(R.id.btn_search);
		searchText = (EditText) findViewById(R.id.et_search);
		pledgeWall.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int pageNumberValue) {
				// The page total is the count shown in numberOfPledges divided by 20 and rounded
				// up. For example, 45 gives 2.25, which rounds up to 3, so the text reads page 1
				// of 3. The field must hold a plain integer, or parseInt throws.
				pageNumber.setText(getString(R.string.PLEDGE_WALL_PAGE_OF, pageNumberValue + 1, (int)Math.ceil((double)Integer.parseInt(numberOfPledges.getText().toString()) / 20.0)));
				// Loads more only when moving forward onto the last page the adapter holds. The
				// number passed is the zero-based position plus one.
				if(pageNumberValue > previousPosition && pageNumberValue == pledgeWall.getAdapter().getCount() - 1){
					Object[] pledgesAndCount = Pledge.getPledges(PledgeWallActivity.this, pageNumberValue + 1);
					numberOfPledges.setText(String.valueOf(pledgesAndCount[0]));
					pageNumber.setText(getString(R.string.PLEDGE_WALL_PAGE_OF, pageNumberValue + 1, (int)Math.ceil((double)Integer.parseInt(numberOfPledges.getText().toString()) / 20.0)));
					List<Pledge> pledges = (List<Pledge>) pledgesAndCount[1];
					// previousPosition moves on only when pledges came back, so after an empty
					// result the last page can trigger a load again.
					if(!pledges.isEmpty()){
						previousPosition = pageNumberValue;
						((PledgeWallPagerAdapter) pledgeWall.getAdapter()).addPledges(pledges);
					}
				}
			}
		});
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				toggleMenu();
			}
		});
		makePledge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PledgeWallActivity.this,MakePledgeActivity.class);
				startActivity(intent);
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String text = searchText.getText().toString().trim();
				// An empty search reloads the full wall through onResume.
				if(text.length() == 0)
					onResume();
				else if(text.length() > 2){
					Object[] pledgesAndCount = Pledge.getPledges(PledgeWallActivity.this, searchText.getText().toString().trim());
					List<Pledge> pledges = (List<Pledge>) pledgesAndCount[1];
					if(!pledges.isEmpty()){
						numberOfPledges.setText(String.valueOf(pledgesAndCount[0]));
						// Here the page total comes from the size of the returned list, not from
						// the count.
						pageNumber.setText(getString(R.string.PLEDGE_WALL_PAGE_OF, 1, (int) Math.ceil((double)(pledges.size()) / 20.0)));
						previousPosition = Integer.MAX_VALUE;
						pledgeWall.setAdapter(new PledgeWallPagerAdapter(PledgeWallActivity.this, pledges));
					} else
						Toast.makeText(PledgeWallActivity.this, "No result found.", Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(PledgeWallActivity.this, "Enter a value greater than 3 characters.", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
        	toggleMenu();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Object[] pledgesAndCount = Pledge.getPledges(this, 0);
        numberOfPledges.setText(String.valueOf(pledgesAndCount[0]));
		pageNumber.setText(getString(R.string.PLEDGE_WALL_PAGE_OF, 1, (int) Math.ceil((double) Integer.parseInt(numberOfPledges.getText().toString()) / 20.0)));
		previousPosition = -1;
		// A new adapter replaces any search results and starts again at the first page.
		pledgeWall.setAdapter(new PledgeWallPagerAdapter(this, (List<Pledge>) pledgesAndCount[1]));
	}
	
}
