package com.ralvavia.fragments
