/*
 * Part of the stand-in for the app's back end (see StubServer): the content the server itself
 * holds rather than receives from the app (countries, drink catalogue, currencies, articles,
 * suggestions, questionnaires, workplaces, the fundraising service's countries, charities and
 * events, places (each with its country and its areas, the larger first), the nudges sent to
 * users). The routes filter and page it by what each request asks for. Drink categories are the
 * app's own drinks_category ids, the one it opens with (1) first; catalogue drink ids start at
 * 1001, clear of the drinks the app bundles (ids up to 20, 101-107 and 94764), which
 * bundledDrinks describes for the diary download.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

final class Catalogue {

	private Catalogue() {
	}

	static final JSONObject DATA = parse("""
	{
	  "minimumAppVersion": {"drydays": "4.0.0"},
	  "countries": [
	    {"countryCode": "GB", "countryName": "United Kingdom"},
	    {"countryCode": "IE", "countryName": "Ireland"},
	    {"countryCode": "FR", "countryName": "France"},
	    {"countryCode": "US", "countryName": "United States"},
	    {"countryCode": "AU", "countryName": "Australia"}
	  ],
	  "cities": {
	    "GB": [{"citiesId": 1, "cityName": "London"}, {"citiesId": 2, "cityName": "Manchester"}, {"citiesId": 3, "cityName": "Edinburgh"}, {"citiesId": 4, "cityName": "Cardiff"}],
	    "IE": [{"citiesId": 5, "cityName": "Dublin"}, {"citiesId": 6, "cityName": "Cork"}]
	  },
	  "categories": [
	    {"categoryId": 1, "name": "BEER", "defaultImage": "d_beer"},
	    {"categoryId": 2, "name": "ALCOPOP", "defaultImage": "d_alcopop"},
	    {"categoryId": 3, "name": "CHAMPAGNE", "defaultImage": "d_champagne"},
	    {"categoryId": 4, "name": "WHISKEY", "defaultImage": "d_whiskey"},
	    {"categoryId": 5, "name": "VODKA", "defaultImage": "d_vodka"},
	    {"categoryId": 6, "name": "RUM", "defaultImage": "d_rum"},
	    {"categoryId": 7, "name": "WINE", "defaultImage": "d_wine"},
	    {"categoryId": 8, "name": "GIN", "defaultImage": "d_gin"},
	    {"categoryId": 9, "name": "SPIRITS", "defaultImage": "d_spirits"},
	    {"categoryId": 10, "name": "OTHERS", "defaultImage": "d_others"},
	    {"categoryId": 11, "name": "BRANDY", "defaultImage": "d_brandy"},
	    {"categoryId": 0, "name": "ALL", "defaultImage": "d_all"}
	  ],
	  "bundledDrinks": [
	    {"id": 1, "drinkName": "Regular Cider", "categoryId": 1, "alcoholContent": 5.0}, {"id": 2, "drinkName": "Regular Beer", "categoryId": 1, "alcoholContent": 4.5},
	    {"id": 3, "drinkName": "Regular Alcopop", "categoryId": 2, "alcoholContent": 4.5}, {"id": 4, "drinkName": "Regular Champagne", "categoryId": 3, "alcoholContent": 12.0},
	    {"id": 5, "drinkName": "Regular Whiskey", "categoryId": 4, "alcoholContent": 40.0}, {"id": 6, "drinkName": "Regular Rum", "categoryId": 6, "alcoholContent": 37.5},
	    {"id": 8, "drinkName": "Regular Gin", "categoryId": 8, "alcoholContent": 37.5}, {"id": 9, "drinkName": "Regular Spirits", "categoryId": 9, "alcoholContent": 37.5},
	    {"id": 17, "drinkName": "Regular Vodka", "categoryId": 5, "alcoholContent": 37.5}, {"id": 19, "drinkName": "Regular Wine", "categoryId": 7, "alcoholContent": 12.0},
	    {"id": 20, "drinkName": "Regular Sherry", "categoryId": 7, "alcoholContent": 12.5}, {"id": 94764, "drinkName": "Regular Brandy", "categoryId": 11, "alcoholContent": 40.0},
	    {"id": 101, "drinkName": "Beer", "categoryId": 1, "alcoholContent": 4.5}, {"id": 102, "drinkName": "Cider", "categoryId": 1, "alcoholContent": 5.0},
	    {"id": 103, "drinkName": "Alcopop", "categoryId": 2, "alcoholContent": 4.5}, {"id": 104, "drinkName": "Champagne", "categoryId": 3, "alcoholContent": 12.0},
	    {"id": 105, "drinkName": "Wine", "categoryId": 7, "alcoholContent": 12.0}, {"id": 106, "drinkName": "Sherry / Martini", "categoryId": 7, "alcoholContent": 12.5},
	    {"id": 107, "drinkName": "Spirits", "categoryId": 9, "alcoholContent": 37.5}
	  ],
	  "drinks": [
	    {"id": 1001, "drinkName": "Lager", "categoryId": 1, "alcoholContent": 4.0, "tradeName": "Lager", "tag": "beer lager", "barcode": "", "default": true},
	    {"id": 1002, "drinkName": "Bitter", "categoryId": 1, "alcoholContent": 3.8, "tradeName": "Bitter", "tag": "beer ale bitter", "barcode": "", "default": false},
	    {"id": 1003, "drinkName": "Stout", "categoryId": 1, "alcoholContent": 4.2, "tradeName": "Stout", "tag": "beer stout", "barcode": "", "default": false},
	    {"id": 1004, "drinkName": "Strong Lager", "categoryId": 1, "alcoholContent": 5.2, "tradeName": "Strong Lager", "tag": "beer lager strong", "barcode": "", "default": false},
	    {"id": 1005, "drinkName": "Red Wine", "categoryId": 7, "alcoholContent": 13.0, "tradeName": "Red Wine", "tag": "wine red", "barcode": "", "default": true},
	    {"id": 1006, "drinkName": "White Wine", "categoryId": 7, "alcoholContent": 12.0, "tradeName": "White Wine", "tag": "wine white", "barcode": "", "default": true},
	    {"id": 1007, "drinkName": "Rose Wine", "categoryId": 7, "alcoholContent": 11.5, "tradeName": "Rose Wine", "tag": "wine rose", "barcode": "", "default": false},
	    {"id": 1008, "drinkName": "Cider", "categoryId": 1, "alcoholContent": 4.5, "tradeName": "Cider", "tag": "cider apple", "barcode": "", "default": true},
	    {"id": 1009, "drinkName": "Pear Cider", "categoryId": 1, "alcoholContent": 4.5, "tradeName": "Pear Cider", "tag": "cider pear perry", "barcode": "", "default": false},
	    {"id": 1010, "drinkName": "Champagne", "categoryId": 3, "alcoholContent": 12.0, "tradeName": "Champagne", "tag": "champagne sparkling", "barcode": "", "default": false},
	    {"id": 1011, "drinkName": "Prosecco", "categoryId": 3, "alcoholContent": 11.0, "tradeName": "Prosecco", "tag": "sparkling prosecco", "barcode": "", "default": false},
	    {"id": 1012, "drinkName": "Sherry", "categoryId": 10, "alcoholContent": 17.5, "tradeName": "Sherry", "tag": "sherry fortified", "barcode": "", "default": false},
	    {"id": 1013, "drinkName": "Martini", "categoryId": 10, "alcoholContent": 15.0, "tradeName": "Martini", "tag": "vermouth martini", "barcode": "", "default": false},
	    {"id": 1014, "drinkName": "Alcopop", "categoryId": 2, "alcoholContent": 4.0, "tradeName": "Alcopop", "tag": "alcopop premix", "barcode": "", "default": false},
	    {"id": 1015, "drinkName": "Gin", "categoryId": 8, "alcoholContent": 37.5, "tradeName": "Gin", "tag": "spirits gin", "barcode": "", "default": true},
	    {"id": 1016, "drinkName": "Vodka", "categoryId": 5, "alcoholContent": 37.5, "tradeName": "Vodka", "tag": "spirits vodka", "barcode": "", "default": true},
	    {"id": 1017, "drinkName": "Whisky", "categoryId": 4, "alcoholContent": 40.0, "tradeName": "Whisky", "tag": "spirits whisky whiskey", "barcode": "", "default": false},
	    {"id": 1018, "drinkName": "Rum", "categoryId": 6, "alcoholContent": 37.5, "tradeName": "Rum", "tag": "spirits rum", "barcode": "", "default": false}
	  ],
	  "currencies": [
	    {"id": 3, "name": "Pound Sterling", "abbr": "GBP", "symbol": "£", "directConversion": 1.0, "reverseConversion": 1.0, "archived": false},
	    {"id": 2, "name": "Euro", "abbr": "EUR", "symbol": "€", "directConversion": 1.17, "reverseConversion": 0.85, "archived": false},
	    {"id": 5, "name": "US Dollar", "abbr": "USD", "symbol": "$", "directConversion": 1.27, "reverseConversion": 0.79, "archived": false}
	  ],
	  "articles": [
	    {"uuid": "a1b8c5e2-0001-4000-8000-000000000001", "title": "Your first week", "description": "What to expect in the first seven days without alcohol.", "content": "<p>The first few days can be the hardest. Plan your evenings, keep alcohol-free drinks in the fridge and tell a friend what you are doing.</p>", "premium": false, "image": "", "archived": false, "category": "Getting started", "createdDate": "2020-01-01T08:00:00Z", "updatedDate": "2020-01-01T08:00:00Z"},
	    {"uuid": "a1b8c5e2-0001-4000-8000-000000000002", "title": "Sleeping better", "description": "Why sleep improves when you stop drinking.", "content": "<p>Alcohol shortens the deep, restful phases of sleep. Most people sleep better within a couple of weeks.</p>", "premium": false, "image": "", "archived": false, "category": "Health", "createdDate": "2020-01-03T08:00:00Z", "updatedDate": "2020-01-03T08:00:00Z"},
	    {"uuid": "a1b8c5e2-0001-4000-8000-000000000003", "title": "Saying no at a party", "description": "Simple ways to turn down a drink.", "content": "<p>Have your own drink in hand, keep it short and friendly, and remember that nobody minds as much as you think.</p>", "premium": false, "image": "", "archived": false, "category": "Social", "createdDate": "2020-01-05T08:00:00Z", "updatedDate": "2020-01-05T08:00:00Z"},
	    {"uuid": "a1b8c5e2-0001-4000-8000-000000000004", "title": "Counting the savings", "description": "What a month off alcohol can save you.", "content": "<p>Track what you would have spent and put it towards something you want.</p>", "premium": true, "image": "", "archived": false, "category": "Money", "createdDate": "2020-01-08T08:00:00Z", "updatedDate": "2020-01-08T08:00:00Z"},
	    {"uuid": "a1b8c5e2-0001-4000-8000-000000000005", "title": "After the month", "description": "Keeping the good habits going.", "content": "<p>Decide which drink-free days you want to keep and set a weekly goal.</p>", "premium": false, "image": "", "archived": false, "category": "Getting started", "createdDate": "2020-01-28T08:00:00Z", "updatedDate": "2020-01-28T08:00:00Z"}
	  ],
	  "newsFeeds": [
	    {"uuid": "b2c9d6f3-0002-4000-8000-000000000001", "description": "Thousands have signed up for this year's challenge.", "content": "<p>Sign-ups are up again this year.</p>", "image": "", "archived": false, "createdDate": "2020-01-02T09:00:00Z", "updatedDate": "2020-01-02T09:00:00Z"},
	    {"uuid": "b2c9d6f3-0002-4000-8000-000000000002", "description": "New study on a month without alcohol.", "content": "<p>Participants reported better sleep and more energy.</p>", "image": "", "archived": false, "createdDate": "2020-01-10T09:00:00Z", "updatedDate": "2020-01-10T09:00:00Z"}
	  ],
	  "suggestions": [
	    {"uuid": "c3d0e7a4-0003-4000-8000-000000000001", "title": "Plan a dry evening", "description": "Book something for the evening you would usually drink.", "url": "plan.png", "suggestion": "<p>Cinema, a class or a walk: fill the time you would usually spend drinking.</p>", "sentDate": "2020-01-01T10:00:00Z"},
	    {"uuid": "c3d0e7a4-0003-4000-8000-000000000002", "title": "Try an alcohol-free drink", "description": "Find a drink you enjoy that has no alcohol.", "url": "drink.png", "suggestion": "<p>Alcohol-free beers and mocktails have come a long way.</p>", "sentDate": "2020-01-04T10:00:00Z"},
	    {"uuid": "c3d0e7a4-0003-4000-8000-000000000003", "title": "Tell your friends", "description": "People who share their goal are more likely to keep it.", "url": "friends.png", "suggestion": "<p>Invite a friend to join you.</p>", "sentDate": "2020-01-07T10:00:00Z"}
	  ],
	  "cutdownQuestions": [
	    {"questionID": 1, "question": "Drink no more than %d units a week", "value": 14, "star": 0, "showControls": true},
	    {"questionID": 2, "question": "Spend no more than %d a week on alcohol", "value": 20, "star": 0, "showControls": true},
	    {"questionID": 3, "question": "Have %d drink-free days a week", "value": 3, "star": 0, "showControls": true}
	  ],
	  "triggers": [
	    {"uuid": "d4e1f8b5-0004-4000-8000-000000000001", "trigger": "Feeling stressed"},
	    {"uuid": "d4e1f8b5-0004-4000-8000-000000000002", "trigger": "Being with friends who drink"},
	    {"uuid": "d4e1f8b5-0004-4000-8000-000000000003", "trigger": "Feeling bored"},
	    {"uuid": "d4e1f8b5-0004-4000-8000-000000000004", "trigger": "After work"}
	  ],
	  "solutions": [
	    {"uuid": "e5f2a9c6-0005-4000-8000-000000000001", "solution": "Go for a walk"},
	    {"uuid": "e5f2a9c6-0005-4000-8000-000000000002", "solution": "Call a friend"},
	    {"uuid": "e5f2a9c6-0005-4000-8000-000000000003", "solution": "Have a soft drink ready"},
	    {"uuid": "e5f2a9c6-0005-4000-8000-000000000004", "solution": "Plan something for the evening"}
	  ],
	  "baseline": {
	    "metrics": [{"id": 1, "name": "Can(s)"}, {"id": 2, "name": "Bottle(s)"}, {"id": 3, "name": "Pint(s)"}, {"id": 4, "name": "Glass(es)"}, {"id": 5, "name": "Measures"}, {"id": 6, "name": "Small(125ml)"}, {"id": 7, "name": "Medium(175ml)"}, {"id": 8, "name": "Large(250ml)"}],
	    "percentages": [{"id": 1, "value": "4%"}, {"id": 2, "value": "5%"}, {"id": 3, "value": "12%"}, {"id": 4, "value": "14%"}, {"id": 5, "value": "40%"}],
	    "questions": [
	      {"questionUuid": "150e6fcd1542da8754ab660110088a388", "type": 1, "question": "What do you usually drink?",
	       "options": [
	         {"optionUuid": "0c1e6fcd1542da8754ab660110088a301", "option": "Beer", "nextQuestionUuid": "0a1e6fcd1542da8754ab660110088a302", "metrics": [1, 2, 3], "percentages": [1, 2]},
	         {"optionUuid": "0c1e6fcd1542da8754ab660110088a302", "option": "Cider", "nextQuestionUuid": "0a1e6fcd1542da8754ab660110088a302", "metrics": [1, 2, 3], "percentages": [1, 2]},
	         {"optionUuid": "0c1e6fcd1542da8754ab660110088a303", "option": "Wine", "nextQuestionUuid": "0a1e6fcd1542da8754ab660110088a302", "metrics": [2, 6, 7, 8], "percentages": [3, 4]},
	         {"optionUuid": "0c1e6fcd1542da8754ab660110088a304", "option": "Spirits", "nextQuestionUuid": "0a1e6fcd1542da8754ab660110088a302", "metrics": [2, 5], "percentages": [5]}]},
	      {"questionUuid": "0a1e6fcd1542da8754ab660110088a302", "type": 2, "question": "How much of each do you have on a typical drinking day?",
	       "options": []},
	      {"questionUuid": "30d29f5a32e16e42749078606ba7e5e01", "type": 3, "question": "Did you drink in the last seven days?",
	       "options": [
	         {"optionUuid": "0e1e6fcd1542da8754ab660110088a301", "option": "Yes", "nextQuestionUuid": "0a1e6fcd1542da8754ab660110088a304", "metrics": [], "percentages": []},
	         {"optionUuid": "0e1e6fcd1542da8754ab660110088a302", "option": "No", "nextQuestionUuid": "5e0ae273b36696a0ffc3de257be4596fb", "metrics": [], "percentages": []}]},
	      {"questionUuid": "0a1e6fcd1542da8754ab660110088a304", "type": 4, "question": "What did you drink on each of the last seven days?",
	       "options": []},
	      {"questionUuid": "5e0ae273b36696a0ffc3de257be4596fb", "type": 5, "question": "Where do you usually buy your drinks?",
	       "options": [
	         {"optionUuid": "769fc7320d9b9687e967015bbbe89ef48", "option": "Mostly in pubs, bars or restaurants", "nextQuestionUuid": "", "metrics": [], "percentages": []},
	         {"optionUuid": "897771008964ed2b1a7ea539db42f1ac8", "option": "Mostly in shops or supermarkets", "nextQuestionUuid": "", "metrics": [], "percentages": []},
	         {"optionUuid": "0d1e6fcd1542da8754ab660110088a303", "option": "About the same from both", "nextQuestionUuid": "", "metrics": [], "percentages": []}]}
	    ]
	  },
	  "places": [
	    {"name": "The Red Lion", "vicinity": "48 Parliament Street, London", "lat": 51.5025, "lng": -0.1262, "country": "GB", "areas": ["England", "Greater London"], "types": ["bar", "restaurant"]},
	    {"name": "The Lamb and Flag", "vicinity": "33 Rose Street, London", "lat": 51.5116, "lng": -0.1258, "country": "GB", "areas": ["England", "Greater London"], "types": ["bar"]},
	    {"name": "Gordon's Wine Bar", "vicinity": "47 Villiers Street, London", "lat": 51.5078, "lng": -0.1229, "country": "GB", "areas": ["England", "Greater London"], "types": ["bar", "restaurant"]},
	    {"name": "The Crown", "vicinity": "15 Cross Street, Manchester", "lat": 53.4814, "lng": -2.2449, "country": "GB", "areas": ["England", "Greater Manchester"], "types": ["bar"]},
	    {"name": "Regent's Park", "vicinity": "Chester Road, London", "lat": 51.5313, "lng": -0.1570, "country": "GB", "areas": ["England", "Greater London"], "types": ["park"]}
	  ],
	  "serverNudges": [
	    {"nudgeSentId": 1, "id": 14, "type": 14, "root": "You have had three dry days this week. Keep it up!"},
	    {"nudgeSentId": 2, "id": 15, "type": 15, "root": "What helps you most on a dry evening?",
	     "options": [{"optionId": 1, "option": "Exercise", "answer": {"getFeedback": false, "ansDescription": "Exercise", "feedbackDescription": ""}},
	                 {"optionId": 2, "option": "Seeing friends", "answer": {"getFeedback": false, "ansDescription": "Seeing friends", "feedbackDescription": ""}}]},
	    {"nudgeSentId": 3, "id": 16, "type": 16, "root": "How are you feeling about your goal?",
	     "options": [{"optionId": 1, "option": "On track", "answer": {"getFeedback": true, "ansDescription": "On track", "feedbackDescription": "Great, keep going!"}},
	                 {"optionId": 2, "option": "Struggling", "answer": {"getFeedback": true, "ansDescription": "Struggling", "feedbackDescription": "Try one of the tools in the menu."}}]},
	    {"nudgeSentId": 4, "id": 20, "type": 20, "root": "Most people sleep better after a week without alcohol.", "richTextContent": "<p>Better sleep is one of the first things people notice.</p>"}
	  ],
	  "workplaces": [
	    {"name": "Example Workplace Ltd", "redemptionCode": "DRYWORK2020"}
	  ],
	  "fundraising": {
	    "countries": [{"countryCode": "GB", "countryName": "United Kingdom"}, {"countryCode": "IE", "countryName": "Ireland"}],
	    "charities": [
	      {"resourceId": "5d349d94-3cf7-11e3-80f9-00237d37086c", "name": "Alcohol Change UK", "description": "Works for a society free from the harm caused by alcohol."},
	      {"resourceId": "7a1f2e30-3cf7-11e3-80f9-00237d37086c", "name": "Children's Hospice Trust", "description": "Care for children with life-limiting conditions."},
	      {"resourceId": "8b2a3f41-3cf7-11e3-80f9-00237d37086c", "name": "Mental Health Support Network", "description": "Support and advice for people with mental health problems."}
	    ],
	    "events": {"a283ac5b-3375-4589-999b-2e277d6d260a": "Dry Days 2018"}
	  }
	}
	""");

	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalStateException("Catalogue data is not valid JSON", e);
		}
	}
}
