-- The app's bundled database: schema and seed rows, read by SQLiteHelper.onCreate through
-- SqlParser and built into prilelix.sqlite by the build (sqlite3). One statement per line.
-- The file is at schema version 2: on the first open after the copy, SQLiteHelper.onUpgrade
-- creates the tables of createNewTables and the reminder rows. The tables that the code creates
-- itself (createNewTables, AppVersionBL.updateDatabaseIfNeeded, ACHomeActivity's
-- user_notifications) are left to it.
PRAGMA user_version = 2;

-- Versions and sync queue
CREATE TABLE app_version (app_version_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR(50), version FLOAT NOT NULL, updated_date DATETIME);
CREATE TABLE platform_sync (platform_sync_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, table_name VARCHAR(100), record_id INTEGER, record_operation INTEGER, updated_date DATETIME, priority INTEGER, uuid_platform_sync VARCHAR(200));
CREATE TABLE sync_details (sync_details_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE time_zone (time_zone_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);

-- User, profile and settings
CREATE TABLE user (user_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, uuid VARCHAR(50), first_name VARCHAR(100), middle_name VARCHAR(100), last_name VARCHAR(100), display_name VARCHAR(100), email VARCHAR(100), gender VARCHAR(20), DOB DATETIME, ethnicity_id INTEGER, joined_date DATETIME, last_logged_time DATETIME, logged_src VARCHAR(50), social_id VARCHAR(100), access_token VARCHAR(500), fb_access_token VARCHAR(500), terms_and_conditions VARCHAR(50), user_image VARCHAR(500), country_code VARCHAR(100), cities_id INTEGER);
CREATE TABLE user_health_info (user_health_info_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER, gender VARCHAR(20), dob DATETIME, height FLOAT, height_unit_id INTEGER, weight FLOAT, weight_unit_id INTEGER, created DATETIME, updated DATETIME, weekly_goal FLOAT DEFAULT 0);
CREATE TABLE user_device_info (user_device_info_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, device_UID VARCHAR(200), reg_id VARCHAR(500), platform_name VARCHAR(50), platform_version VARCHAR(50), account_email VARCHAR(100), type VARCHAR(50));
CREATE TABLE social_login_details (social_login_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, social_id VARCHAR(100), user_id INTEGER, access_token VARCHAR(500), type VARCHAR(50), logged_on DATETIME);
CREATE TABLE user_social_privacy_settings (user_social_privacy_settings_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, privacy_type INTEGER, permission_all INTEGER, permission_friends INTEGER, permission_groups INTEGER, created_date DATETIME NOT NULL, updated_date DATETIME NOT NULL, uuid VARCHAR(50) NOT NULL);
CREATE TABLE settings_details (settings_details_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ethnicity_id INTEGER, Liquor_metrics_id INTEGER, Share_on_wall INTEGER DEFAULT 0, alert INTEGER DEFAULT 0);
CREATE TABLE country (country_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, country_abbr VARCHAR(10), country_name VARCHAR(100));
CREATE TABLE ethnicity (ethnicity_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, abbr VARCHAR(50), name VARCHAR(100));
CREATE TABLE unit (unit_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, category VARCHAR(50), name VARCHAR(50), abbr VARCHAR(20));

-- Drink catalogue and measures
CREATE TABLE drinks_category (drinks_category_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR(50), info VARCHAR(500), default_img VARCHAR(50));
CREATE TABLE drinks (drinks_id INTEGER PRIMARY KEY NOT NULL, drinks_category_id INTEGER, user_id INTEGER, name VARCHAR(100), alcohol_content FLOAT, unit_id INTEGER, image VARCHAR(500), info VARCHAR(500), barcode VARCHAR(50), image_info VARCHAR(500), img_rec_id VARCHAR(50), favourite INTEGER DEFAULT 0, is_preferred INTEGER DEFAULT 0, filter_search INTEGER DEFAULT 0, drinks_order INTEGER);
CREATE TABLE drink_measurements_unit (drink_measurements_unit_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, measurement_grouping INTEGER, default_values VARCHAR(50), type VARCHAR(20), original_values FLOAT, unit_id VARCHAR(10));
CREATE TABLE drink_measurement_mapping (drink_measurement_mapping_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, country_id INTEGER, drinks_category_id INTEGER, measurement_grouping INTEGER);
CREATE TABLE country_default_metrics (country_default_metrics_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, country_id INTEGER, drinks_category_id INTEGER, drink_measurements_unit_id INTEGER);
CREATE TABLE quick_add_drinks (quick_add_drinks_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, drinks_id INTEGER NOT NULL, name VARCHAR(50), quantity float, quantity_unit_id INTEGER, quantity_text VARCHAR(50), cost VARCHAR(50), archived INTEGER NOT NULL DEFAULT 0, quick_add_drinks_uuid VARCHAR(50) NOT NULL, usual_drink INTEGER);

-- Drink diary, locations and breathalyser
CREATE TABLE user_alcohol_consumption (user_alcohol_consumption_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, drinks_id INTEGER, user_id INTEGER, quantity FLOAT, quantity_unit_id INTEGER, quantity_text VARCHAR(50), consumed_time DATETIME, bac_value FLOAT DEFAULT 0, cons_units FLOAT DEFAULT 0, user_alcohol_consumed_location_uuid VARCHAR(50), drink_img_name VARCHAR(500), custom_drink_flag INTEGER DEFAULT 0, uuid VARCHAR(50), archived INTEGER DEFAULT 0, alcometer_bac_id INTEGER DEFAULT 0, isAlcometer INTEGER DEFAULT 0, quick_add_drinks_uuid VARCHAR, occasion_id INTEGER, triggerUuid VARCHAR(50));
CREATE TABLE alcodiary_details (alcodiaryId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER, record_uuid VARCHAR(50), dateTime DATETIME, user_id INTEGER);
CREATE TABLE location (location_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR(500), latitude DOUBLE, longitude DOUBLE);
CREATE TABLE location_obtained_source (location_obtained_source_id INTEGER PRIMARY KEY NOT NULL, source_type VARCHAR(50));
CREATE TABLE drinking_spots (drinking_spots_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR(100));
CREATE TABLE user_alcohol_consumed_location (user_alcohol_consumed_location_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_alcohol_consumed_location_uuid VARCHAR(50), location_id INTEGER, drinking_spots_id INTEGER, location_obtained_source_id INTEGER, accuracy INTEGER, alert_triggered INTEGER DEFAULT 0, accepted INTEGER DEFAULT 0, user_alcohol_consumption_updated DATETIME, user_alcohol_consumed_location_updated DATETIME);
CREATE TABLE user_alcometer_bac (user_alcometer_bac_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER, bac FLOAT, consumed_time DATETIME, user_alcohol_consumed_location_uuid VARCHAR(50), uuid VARCHAR(50), proofImage VARCHAR(500), did_not_drink INTEGER, bac_limit_by_area_id INTEGER, breathalyser_device_id VARCHAR);
CREATE TABLE bac (bac_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, bac_value FLOAT NOT NULL DEFAULT '0', bac_src INTEGER NOT NULL, created_date DATETIME NOT NULL, uuid VARCHAR(50) NOT NULL, uac_uuid VARCHAR, archived INTEGER DEFAULT 0, doNotDisplay integer NOT NULL DEFAULT 0, FOREIGN KEY(user_id) REFERENCES user(user_id));
CREATE TABLE bac_history (bac_history_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER, bac_src INTEGER, highest_bac FLOAT, last_bac FLOAT, created DATETIME, updated DATETIME, uuid VARCHAR(50));
CREATE TABLE bac_limit_by_area (bac_limit_by_area_id Integer NOT NULL PRIMARY KEY AUTOINCREMENT, country_code varchar(45) NOT NULL, state_id Integer DEFAULT NULL, state_code varchar(45) NOT NULL, region varchar(500) NOT NULL, state_name varchar, city_id Integer DEFAULT NULL, bac_under_21 float NOT NULL, bac_over_21 float NOT NULL, bac_commercial_drivers float NOT NULL, created_date datetime DEFAULT NULL, updated_date datetime DEFAULT NULL);
CREATE TABLE stroop_test (stroop_test_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);

-- Preferences
CREATE TABLE preferred_drinking_days (preferred_drinking_days_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER, week_day INTEGER, preferred_time INTEGER, uuid VARCHAR(200), created_date DATETIME);
CREATE TABLE preferred_drinking_location (preferred_drinking_location_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name VARCHAR(500), custom_name VARCHAR, latitude DOUBLE, longitude DOUBLE, location_type INTEGER, is_preferred INTEGER DEFAULT 0, is_for_nudge INTEGER DEFAULT 0, archived INTEGER NOT NULL DEFAULT 0, uuid VARCHAR(50), created_date DATETIME);
CREATE TABLE preferred_craving_time (user_cravings_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL, week_day INTEGER NOT NULL, craving_time INTEGER NOT NULL, uuid VARCHAR(200) NOT NULL, created_date DATETIME NOT NULL);

-- Safety: emergency contacts and ICE alerts
CREATE TABLE emergency_contacts (emergency_contacts_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER, name VARCHAR(100), mob_no VARCHAR(50), email VARCHAR(100), archived INTEGER NOT NULL DEFAULT 0, uuid VARCHAR(50));
CREATE TABLE ice_history (ice_history_id INTEGER NOT NULL, user_id INTEGER, contacts VARCHAR(50), message VARCHAR(50), latitude double, longitude double, address VARCHAR(50), created DATETIME, uuid VARCHAR(50), PRIMARY KEY(ice_history_id), FOREIGN KEY(user_id) REFERENCES user(user_id));

-- Tools, assessments, nudges and messages
CREATE TABLE tools (tools_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE tools_history (tools_history_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER, tool_id INTEGER, score INTEGER, options VARCHAR(500), created DATETIME, uuid VARCHAR(50), is_for_nudge INTEGER DEFAULT 0);
CREATE TABLE audit_questionnaire (audit_questionnaire_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, question VARCHAR(500), archv INTEGER DEFAULT 0);
CREATE TABLE audit_questionnaire_options (audit_questionnaire_options_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, audit_questionnaire_id INTEGER, name VARCHAR(100), points INTEGER, archv INTEGER DEFAULT 0);
CREATE TABLE cage_question (cage_question_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE food_habits_question (food_habits_question_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE food_habits_option (food_habits_option_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE user_food_habits (user_food_habits_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE user_emotion (user_emotion_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER, type INTEGER, mood_category INTEGER, created DATETIME, forDate DATETIME, uuid VARCHAR(50), archived INTEGER NOT NULL DEFAULT 0);
-- user_sleep_and_mood is here although createNewTables has it too: the model also writes uuid, user_id and for_date
CREATE TABLE user_sleep_and_mood (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR(50), user_id INTEGER, sleep_category INTEGER DEFAULT 1, mood_category INTEGER DEFAULT 2, sleep_sub_category INTEGER, mood_sub_category INTEGER, note TEXT, emotion_uuid TEXT, for_date DATETIME, created_date TEXT, updated_date TEXT, archived BOOLEAN, shouldSync BOOLEAN);
CREATE TABLE nudge_history (nudge_history_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, user_id INTEGER, date_time DATETIME, from_period DATETIME, to_period DATETIME, message VARCHAR(500), type INTEGER, user_response VARCHAR(500), uuid VARCHAR(200));
CREATE TABLE bi_user_response_history (user_bi_response_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, nudge_sent_id INTEGER NOT NULL DEFAULT '0', user_id bigint(20) NOT NULL, bi_rule_id INTEGER NOT NULL DEFAULT '0', answer_id INTEGER NULL, user_response varchar(500) NULL, user_feedback varchar(500) NULL, option_selected int(10) DEFAULT '-1', ms_option_selected varchar(45) DEFAULT NULL, actual_message_prompted varchar(500) NOT NULL, created_date datetime NOT NULL, updated_date datetime DEFAULT '0000-00-00 00:00:00', type INTEGER NOT NULL DEFAULT '0', uuid varchar(200) NOT NULL, from_period datetime DEFAULT '0000-00-00 00:00:00', to_period datetime DEFAULT '0000-00-00 00:00:00', relationship_uuid VARCHAR, is_read INTEGER DEFAULT 0);
CREATE TABLE message (message_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE news (news_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE news_category (news_category_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);
CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER DEFAULT 1, uuid VARCHAR NOT NULL, message VARCHAR NOT NULL, date DATETIME NOT NULL, archived BOOL DEFAULT 0);

-- Self-help records kept through the shared Bean models (id, uuid, archived, shouldSync, createdDate, updatedDate)
CREATE TABLE appointments (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, date TEXT, remindBy INTEGER, contactUuid TEXT, notes TEXT, shouldRemind INTEGER DEFAULT 0, archived INTEGER DEFAULT 0, shouldSync INTEGER DEFAULT 0, createdDate TEXT, updatedDate TEXT);
CREATE TABLE appointment_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, name TEXT, phone TEXT, email TEXT, address TEXT, organizationName TEXT, archived INTEGER DEFAULT 0, shouldSync INTEGER DEFAULT 0, createdDate TEXT, updatedDate TEXT);
CREATE TABLE breathalyser_test_reminders (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, time TEXT, shouldRemind INTEGER DEFAULT 1, archived INTEGER DEFAULT 0, shouldSync INTEGER DEFAULT 0, createdDate TEXT, updatedDate TEXT);
CREATE TABLE sobriety_reasons (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, reason TEXT, selected INTEGER DEFAULT 0, archived INTEGER DEFAULT 0, shouldSync INTEGER DEFAULT 0, createdDate TEXT, updatedDate TEXT);
CREATE TABLE user_craving (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, status INTEGER, triggerUuid TEXT, date TEXT, archived INTEGER DEFAULT 0, shouldSync INTEGER DEFAULT 0, createdDate TEXT, updatedDate TEXT);
CREATE TABLE craving_triggers (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, trigger TEXT, createdByUser INTEGER DEFAULT 0, archived INTEGER DEFAULT 0, shouldSync INTEGER DEFAULT 0, createdDate TEXT, updatedDate TEXT);
CREATE TABLE craving_solutions (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, solution TEXT, createdByUser INTEGER DEFAULT 0, archived INTEGER DEFAULT 0, shouldSync INTEGER DEFAULT 0, createdDate TEXT, updatedDate TEXT);
CREATE TABLE trigger_solution_mapping (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, triggerUuid TEXT, solutionUuid TEXT, archived INTEGER DEFAULT 0, shouldSync INTEGER DEFAULT 0, createdDate TEXT, updatedDate TEXT);

-- Seed rows
INSERT INTO app_version (app_version_id, name, version, updated_date) VALUES (1, '6.421', 6.421, '2017-01-30T08:30:00+0000');
INSERT INTO settings_details (settings_details_id, ethnicity_id, Liquor_metrics_id, Share_on_wall, alert) VALUES (1, 1, 2, 0, 0);
INSERT INTO country (country_id, country_abbr, country_name) VALUES (1, 'US', 'United States'), (2, 'UK', 'United Kingdom');
INSERT INTO ethnicity (ethnicity_id, abbr, name) VALUES (1, 'White', 'White'), (2, 'Mixed', 'Mixed'), (3, 'Asian', 'Asian'), (4, 'Black', 'Black'), (5, 'Other', 'Other');
INSERT INTO unit (unit_id, category, name, abbr) VALUES (1, 'weight', 'Kilogram', 'KG'), (2, 'weight', 'Pound', 'LBS'), (3, 'height', 'Centimetre', 'CM'), (5, 'height', 'Inch', 'IN'), (6, 'quantity', 'US fluid ounce', 'US OZ'), (7, 'quantity', 'UK fluid ounce', 'UK OZ'), (8, 'quantity', 'Millilitre', 'ML'), (9, 'alcohol', 'Percent', '%');
INSERT INTO location_obtained_source (location_obtained_source_id, source_type) VALUES (0, 'others'), (1, 'gps'), (2, 'network'), (3, 'passive'), (4, 'fused'), (5, 'unknown');

INSERT INTO drinks_category (drinks_category_id, name, info, default_img) VALUES (0, 'ALL', NULL, 'd_all'), (1, 'BEER', NULL, 'd_beer'), (2, 'ALCOPOP', NULL, 'd_alcopop'), (3, 'CHAMPAGNE', NULL, 'd_champagne'), (4, 'WHISKEY', NULL, 'd_whiskey'), (5, 'VODKA', NULL, 'd_vodka'), (6, 'RUM', NULL, 'd_rum'), (7, 'WINE', NULL, 'd_wine'), (8, 'GIN', NULL, 'd_gin'), (9, 'SPIRITS', NULL, 'd_spirits'), (10, 'OTHERS', NULL, 'd_others'), (11, 'BRANDY', NULL, 'd_brandy');
-- The default list: one regular drink per category (ids up to 20, and 94764), alcohol content in unit 9 (%)
INSERT INTO drinks (drinks_id, drinks_category_id, name, alcohol_content, unit_id, favourite, is_preferred, filter_search) VALUES (1, 1, 'Regular Cider', 5.0, 9, 0, 0, 0), (2, 1, 'Regular Beer', 4.5, 9, 0, 0, 0), (3, 2, 'Regular Alcopop', 4.5, 9, 0, 0, 0), (4, 3, 'Regular Champagne', 12.0, 9, 0, 0, 0), (5, 4, 'Regular Whiskey', 40.0, 9, 0, 0, 0), (6, 6, 'Regular Rum', 37.5, 9, 0, 0, 0), (8, 8, 'Regular Gin', 37.5, 9, 0, 0, 0), (9, 9, 'Regular Spirits', 37.5, 9, 0, 0, 0), (17, 5, 'Regular Vodka', 37.5, 9, 0, 0, 0), (19, 7, 'Regular Wine', 12.0, 9, 0, 0, 0), (20, 7, 'Regular Sherry', 12.5, 9, 0, 0, 0), (94764, 11, 'Regular Brandy', 40.0, 9, 0, 0, 0);
-- Easy add: one row per name and strength, listed by drinks_order (the same rows as the DRINK_ADD_DRINK_QUERY and DRINKS_ORDER strings)
INSERT INTO drinks (drinks_id, drinks_category_id, name, alcohol_content, unit_id, favourite, is_preferred, filter_search, drinks_order) VALUES (101, 1, 'Beer', 4.5, 9, 0, 0, 1, 1), (102, 1, 'Cider', 5.0, 9, 0, 0, 1, 2), (103, 2, 'Alcopop', 4.5, 9, 0, 0, 1, 3), (104, 3, 'Champagne', 12.0, 9, 0, 0, 1, 4), (105, 7, 'Wine', 12.0, 9, 0, 0, 1, 5), (106, 7, 'Sherry / Martini', 12.5, 9, 0, 0, 1, 6), (107, 9, 'Spirits', 37.5, 9, 0, 0, 1, 7);

-- Measures: groupings 1-4 for country 2 (UK), 5-7 for country 1 (US); original_values in ml
INSERT INTO drink_measurements_unit (drink_measurements_unit_id, measurement_grouping, default_values, type, original_values, unit_id) VALUES (1, 1, 'Half Pint', 'ML', 284, '8'), (2, 1, 'Pint', 'ML', 568, '8'), (3, 1, 'Bottle', 'ML', 330, '8'), (4, 1, 'Can', 'ML', 440, '8'), (5, 2, '25 ml (single)', 'ML', 25, '8'), (6, 2, '35 ml', 'ML', 35, '8'), (7, 2, '50 ml (double)', 'ML', 50, '8'), (8, 3, 'Small Glass', 'ML', 125, '8'), (9, 3, 'Med Glass', 'ML', 175, '8'), (10, 3, 'Large Glass', 'ML', 250, '8'), (11, 3, 'Bottle', 'ML', 750, '8'), (12, 4, 'Glass', 'ML', 150, '8'), (13, 4, 'Bottle', 'ML', 300, '8'), (14, 5, '1 oz (shot)', 'ML', 29.5735, '8'), (15, 5, '1.5 oz (jigger)', 'ML', 44.3603, '8'), (16, 6, '12 oz (can)', 'ML', 354.882, '8'), (17, 6, '16 oz (pint)', 'ML', 473.176, '8'), (18, 7, '5 oz (glass)', 'ML', 147.868, '8'), (19, 7, '25 oz (bottle)', 'ML', 739.338, '8');
INSERT INTO drink_measurement_mapping (drink_measurement_mapping_id, country_id, drinks_category_id, measurement_grouping) VALUES (1, 2, 1, 1), (2, 2, 2, 4), (3, 2, 3, 4), (4, 2, 4, 2), (5, 2, 5, 2), (6, 2, 6, 2), (7, 2, 7, 3), (8, 2, 8, 2), (9, 2, 9, 2), (10, 2, 10, 1), (11, 1, 1, 6), (12, 1, 2, 6), (13, 1, 3, 7), (14, 1, 4, 5), (15, 1, 5, 5), (16, 1, 6, 5), (17, 1, 7, 7), (18, 1, 8, 5), (19, 1, 9, 5), (20, 1, 10, 6), (21, 1, 11, 5), (22, 2, 11, 2);
INSERT INTO country_default_metrics (country_default_metrics_id, country_id, drinks_category_id, drink_measurements_unit_id) VALUES (1, 2, 1, 2), (2, 2, 2, 13), (3, 2, 3, 12), (4, 2, 4, 5), (5, 2, 5, 5), (6, 2, 6, 5), (7, 2, 7, 9), (8, 2, 8, 5), (9, 2, 9, 5), (10, 2, 10, 2), (11, 2, 11, 5), (12, 1, 1, 16), (13, 1, 2, 16), (14, 1, 3, 18), (15, 1, 4, 15), (16, 1, 5, 15), (17, 1, 6, 15), (18, 1, 7, 18), (19, 1, 8, 15), (20, 1, 9, 15), (21, 1, 10, 16), (22, 1, 11, 15);
-- The three quick-add favourites of the first user, kept at log-out (Userbl deletes ids above 3)
INSERT INTO quick_add_drinks (quick_add_drinks_id, user_id, drinks_id, name, quantity, quantity_unit_id, quantity_text, cost, archived, quick_add_drinks_uuid) VALUES (1, 1, 19, 'Regular Wine', 175.0, 8, 'Med Glass', '0', 0, 'dfb58b73-702d-44d1-9359-b764d46390b4'), (2, 1, 5, 'Regular Whiskey', 25.0, 8, '25 ml (single)', '0', 0, '0787a2e8-5cc8-4b37-bce5-9e8274ad84da'), (3, 1, 2, 'Regular Beer', 568.0, 8, 'Pint', '0', 0, '6a72c5f3-e2d5-4fad-aabf-b185275e7ba9');

-- Legal driving limits (BAC in %) by area (the same rows as the BAC_LIMIT_QUERY string)
INSERT INTO bac_limit_by_area (bac_limit_by_area_id, country_code, state_code, region, state_name, bac_under_21, bac_over_21, bac_commercial_drivers) VALUES (1, 'GB', 'ENG', 'England', 'England', 0.08, 0.08, 0.08), (2, 'GB', 'WLS', 'Wales', 'Wales', 0.08, 0.08, 0.08), (3, 'GB', 'SCT', 'Scotland', 'Scotland', 0.05, 0.05, 0.05), (4, 'GB', 'NIR', 'Northern Ireland', 'Northern Ireland', 0.08, 0.08, 0.08), (5, 'IE', '', 'Ireland', NULL, 0.05, 0.05, 0.02), (6, 'US', '', 'United States', NULL, 0.02, 0.08, 0.04);

-- AUDIT: ten questions; five options scoring 0-4 for questions 1-8, three scoring 0, 2, 4 for 9-10.
-- The texts shown come from the AUDIT_Q* and AUDIT_SET_* strings; option ids stay below 66.
INSERT INTO audit_questionnaire (audit_questionnaire_id, question, archv) VALUES (1, 'AUDIT_Q1', 0), (2, 'AUDIT_Q2', 0), (3, 'AUDIT_Q3', 0), (4, 'AUDIT_Q4', 0), (5, 'AUDIT_Q5', 0), (6, 'AUDIT_Q6', 0), (7, 'AUDIT_Q7', 0), (8, 'AUDIT_Q8', 0), (9, 'AUDIT_Q9', 0), (10, 'AUDIT_Q10', 0);
INSERT INTO audit_questionnaire_options (audit_questionnaire_options_id, audit_questionnaire_id, name, points, archv) VALUES (1, 1, 'AUDIT_SET_A_1', 0, 0), (2, 1, 'AUDIT_SET_A_2', 1, 0), (3, 1, 'AUDIT_SET_A_3', 2, 0), (4, 1, 'AUDIT_SET_A_4', 3, 0), (5, 1, 'AUDIT_SET_A_5', 4, 0), (6, 2, 'AUDIT_SET_B_1', 0, 0), (7, 2, 'AUDIT_SET_B_2', 1, 0), (8, 2, 'AUDIT_SET_B_3', 2, 0), (9, 2, 'AUDIT_SET_B_4', 3, 0), (10, 2, 'AUDIT_SET_B_5', 4, 0);
INSERT INTO audit_questionnaire_options (audit_questionnaire_options_id, audit_questionnaire_id, name, points, archv) VALUES (11, 3, 'AUDIT_SET_A_1', 0, 0), (12, 3, 'AUDIT_SET_C_1', 1, 0), (13, 3, 'AUDIT_SET_C_2', 2, 0), (14, 3, 'AUDIT_SET_C_3', 3, 0), (15, 3, 'AUDIT_SET_C_4', 4, 0), (16, 4, 'AUDIT_SET_A_1', 0, 0), (17, 4, 'AUDIT_SET_C_1', 1, 0), (18, 4, 'AUDIT_SET_C_2', 2, 0), (19, 4, 'AUDIT_SET_C_3', 3, 0), (20, 4, 'AUDIT_SET_C_4', 4, 0);
INSERT INTO audit_questionnaire_options (audit_questionnaire_options_id, audit_questionnaire_id, name, points, archv) VALUES (21, 5, 'AUDIT_SET_A_1', 0, 0), (22, 5, 'AUDIT_SET_C_1', 1, 0), (23, 5, 'AUDIT_SET_C_2', 2, 0), (24, 5, 'AUDIT_SET_C_3', 3, 0), (25, 5, 'AUDIT_SET_C_4', 4, 0), (26, 6, 'AUDIT_SET_A_1', 0, 0), (27, 6, 'AUDIT_SET_C_1', 1, 0), (28, 6, 'AUDIT_SET_C_2', 2, 0), (29, 6, 'AUDIT_SET_C_3', 3, 0), (30, 6, 'AUDIT_SET_C_4', 4, 0);
INSERT INTO audit_questionnaire_options (audit_questionnaire_options_id, audit_questionnaire_id, name, points, archv) VALUES (31, 7, 'AUDIT_SET_A_1', 0, 0), (32, 7, 'AUDIT_SET_C_1', 1, 0), (33, 7, 'AUDIT_SET_C_2', 2, 0), (34, 7, 'AUDIT_SET_C_3', 3, 0), (35, 7, 'AUDIT_SET_C_4', 4, 0), (36, 8, 'AUDIT_SET_A_1', 0, 0), (37, 8, 'AUDIT_SET_C_1', 1, 0), (38, 8, 'AUDIT_SET_C_2', 2, 0), (39, 8, 'AUDIT_SET_C_3', 3, 0), (40, 8, 'AUDIT_SET_C_4', 4, 0);
INSERT INTO audit_questionnaire_options (audit_questionnaire_options_id, audit_questionnaire_id, name, points, archv) VALUES (41, 9, 'AUDIT_SET_D_1', 0, 0), (42, 9, 'AUDIT_SET_D_2', 2, 0), (43, 9, 'AUDIT_SET_D_3', 4, 0), (44, 10, 'AUDIT_SET_D_1', 0, 0), (45, 10, 'AUDIT_SET_D_2', 2, 0), (46, 10, 'AUDIT_SET_D_3', 4, 0);
